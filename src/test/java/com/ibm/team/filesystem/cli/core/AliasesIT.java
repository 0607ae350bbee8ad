/*
 * Integration tests that run ./scm through ScmRun in a fresh home and check the aliases
 * subcommand's output and the aliases file it keeps. The first test runs three times in one home,
 * so numbers handed out by an earlier run must be kept and resolved by later ones. The second
 * starts two runs on separate threads at once and then reads the shared file to see that neither
 * run's entries were lost.
 */
package com.ibm.team.filesystem.cli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Numeric aliases through ./scm: items shown by a plug-in's subcommand get aliases that later runs
 * keep and resolve, under the show policies; two runs at once share the aliases file.
 */
public class AliasesIT {

    private static final String URL = "https://a.example.org/ccm";
    /**
     * Three distinct selectors, reused across runs so that a later run meets items an earlier one
     * already numbered.
     */
    private static final String U1 = "_AAAAAAAAAAAAAAAAAAAAAA", U2 = "_AAAAAAAAAAAAAAAAAAAAAQ", U3 = "_AAAAAAAAAAAAAAAAAAAAAg";

    @Test
    public void aliasesSurviveIntoNextRunsAndFollowTheShowPolicies() throws Exception {
        File home = ScmRun.newHome();
        HashMap<String, String> env = new HashMap<String, String>();
        // First run in an empty home: numbers start at 1000 and go up in argument order, so U1
        // gets 1000 and U2 gets 1001.
        ScmRun r = ScmRun.run(home, env, "aliases", "-r", URL, U1, U2);
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("alias=(1000) selector=(1000) ws\nalias=(1001) selector=(1001) ws\n"));

        // With -u y each alias is printed with its selector; U2 keeps 1001 from the first run, the
        // new U3 takes the next number, 1002, and looking up 1000 gives back U1 and its
        // repository.
        r = ScmRun.run(home, env, "-u", "y", "aliases", "-r", URL, U2, U3, "--lookup", "1000");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("alias=(1001:" + U2 + ")"));
        assertTrue(r.out, r.out.contains("alias=(1002:" + U3 + ")"));
        assertTrue(r.out, r.out.contains("lookup=" + U1 + " repo=" + URL));

        // With -a n, U1 is shown by its selector alone although it holds 1000, and 4321, never
        // handed out, looks up to none.
        r = ScmRun.run(home, env, "-a", "n", "-u", "y", "aliases", "-r", URL, U1, "--lookup", "4321");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("alias=(" + U1 + ") selector=(" + U1 + ") ws\nlookup=none"));
    }

    @Test
    public void twoRunsAtOnceGiveDistinctAliasesAndKeepBoth() throws Exception {
        final File home = ScmRun.newHome();
        final List<List<String>> args = new ArrayList<List<String>>();
        for (int run = 0; run < 2; run++) {
            List<String> a = new ArrayList<String>();
            a.add("aliases");
            a.add("-r");
            a.add(URL);
            for (int i = 0; i < 40; i++) {
                // Selectors differ by run letter and by position letter, so the two runs share
                // none; for example run 1, i = 2 gives a selector ending in "BCA".
                a.add("_AAAAAAAAAAAAAAAAAAA" + "AB".charAt(run) + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmn".charAt(i) + "A");
            }
            args.add(a);
        }
        final ScmRun[] runs = new ScmRun[2];
        Thread[] threads = new Thread[2];
        for (int run = 0; run < 2; run++) {
            final int n = run;
            threads[run] = new Thread(() -> {
                try {
                    runs[n] = ScmRun.run(home, new HashMap<String, String>(), args.get(n).toArray(new String[0]));
                } catch (Exception e) {
                    // An exception here ends only this thread and leaves runs[n] null, so the loop
                    // over runs below fails the test instead.
                    throw new AssertionError(e);
                }
            });
            threads[run].start();
        }
        for (Thread t : threads) {
            t.join();
        }
        Set<String> names = new HashSet<String>();
        for (ScmRun r : runs) {
            assertEquals(r.toString(), 0, r.exit);
        }
        List<String> lines = Files.readAllLines(new File(home, ".scm/aliases").toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            // Only lines starting with an underscore are item entries; their second
            // space-separated field is collected, and 80 distinct values mean every item of both
            // runs was written with its own value.
            if (line.startsWith("_")) {
                names.add(line.split(" ")[1]);
            }
        }
        assertEquals(lines.toString(), 80, names.size());
    }
}
