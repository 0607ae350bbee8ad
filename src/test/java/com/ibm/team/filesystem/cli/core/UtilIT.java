package com.ibm.team.filesystem.cli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The helpers that plug-in subcommands rest on, run through ./scm with the test subcommand
 * util-probe: compare-tool defaults, prompts, globbing, dates, tables and thrown statuses.
 */
public class UtilIT {

    private static Map<String, String> env(String key, String value) {
        return Collections.singletonMap(key, value);
    }

    @Test
    public void toolNamesGiveTheCommandLinesThePreferenceTemplateShows() throws Exception {
        File home = ScmRun.newHome();
        ScmRun r = ScmRun.run(home, new HashMap<String, String>(), "util-probe", "--tool", "kdiff3");
        assertEquals(r.toString(), 0, r.exit);
        String prefs = new String(Files.readAllBytes(new File(home, ".scm/preferences.properties").toPath()), StandardCharsets.UTF_8);
        String[] keys = { "external.compare.2way=", "external.compare.3way=", "external.merge=" };
        String[] lines = r.out.split("\n");
        assertEquals(r.out, 3, lines.length);
        for (int i = 0; i < 3; i++) {
            String cmdLine = lines[i].substring(lines[i].indexOf('=') + 1);
            assertTrue(cmdLine, cmdLine.startsWith("kdiff3 "));
            assertTrue(cmdLine, prefs.contains("# KDiff3\n# " + keys[i] + cmdLine + "\n"));
        }
        assertTrue(lines[2], lines[2].endsWith("--output ${mergeFilePath} -m --auto"));

        r = ScmRun.run(home, new HashMap<String, String>(), "util-probe", "--tool", "Meld");
        assertEquals(r.toString(), "none\n", r.out);
    }

    @Test
    public void pipedAnswersAreReadAndAMaskedPasswordIsNotEchoed() throws Exception {
        File home = ScmRun.newHome();
        ScmRun r = ScmRun.runWithInput(home, new HashMap<String, String>(), "alice\n", "util-probe", "--prompt", "User name: ");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("User name: answer=alice"));

        r = ScmRun.runWithInput(home, new HashMap<String, String>(), "s3cret\n", "util-probe", "--password-for", "bob");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("Password for bob on https://repo.example"));
        assertTrue(r.out, r.out.contains("length=6"));
        assertFalse(r.out, r.out.contains("s3cret"));
    }

    @Test
    public void quotedWildcardsExpandInTheWorkingDirectoryWhenGlobbingIsForced() throws Exception {
        File home = ScmRun.newHome();
        for (String name : new String[] { "a.txt", "b.txt", "c.log" }) {
            new File(home, name).createNewFile();
        }
        String dir = home.getCanonicalPath() + File.separator;
        Map<String, String> env = new HashMap<String, String>();
        env.put("JAZZSCM_FORCE_GLOBBING", "1");
        env.put("GLOBIGNORE", "b*");
        ScmRun r = ScmRun.run(home, env, "util-probe", "*.txt", "?.log", "b*");
        assertEquals(r.toString(), 0, r.exit);
        assertEquals(r.out, "item=" + dir + "a.txt\nitem=" + dir + "c.log\nitem=b*\n", r.out);

        r = ScmRun.run(home, new HashMap<String, String>(), "util-probe", "*.txt");
        assertEquals(r.toString(), "item=*.txt\n", r.out);
    }

    @Test
    public void datesParseInThePreferredAndIsoLikeFormsAndBadOnesAreArgumentErrors() throws Exception {
        File home = ScmRun.newHome();
        ScmRun r = ScmRun.run(home, new HashMap<String, String>(), "util-probe", "--time", "2024/12/17");
        assertEquals(r.toString(), 0, r.exit);
        assertEquals("time=2024-12-17T23:59:59\n", r.out);
        r = ScmRun.run(home, new HashMap<String, String>(), "util-probe", "--time", "17-Dec-2024 12:00:00 PM");
        assertEquals(r.toString(), "time=2024-12-17T12:00:00\n", r.out);

        Files.write(new File(home, ".scm/preferences.properties").toPath(),
                "\ndate.format=dd.MM.yyyy HH:mm\n".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        r = ScmRun.run(home, new HashMap<String, String>(), "util-probe", "--date", "17.12.2024 15:04");
        assertEquals(r.toString(), "date=2024-12-17T15:04:00\n", r.out);

        r = ScmRun.run(home, new HashMap<String, String>(), "util-probe", "--date", "2024-12-17");
        assertEquals(r.toString(), 1, r.exit);
        assertTrue(r.err, r.err.contains("\"2024-12-17\"") && r.err.contains("dd.MM.yyyy HH:mm") && r.err.contains("scm help util-probe"));
    }

    @Test
    public void aTableOfThreeColumnsIsAlignedWithinTheTerminalWidth() throws Exception {
        ScmRun r = ScmRun.run(ScmRun.newHome(), env("COLUMNS", "40"), "util-probe", "--table");
        assertEquals(r.toString(), 0, r.exit);
        assertEquals(r.out, "Name             Size Comment \n"
                + "a.txt               7 short \n"
                + "longer-name.txt 12345 a comment far too>\n", r.out);
    }

    @Test
    public void eachErrorKindEndsWithItsCodeAndText() throws Exception {
        File home = ScmRun.newHome();
        Object[][] kinds = {
                { "permission", 18, "not yours" },
                { "license", 29, "The license does not allow this operation: no licence" },
                { "timeout", 32, "repository.timeout" },
                { "service", 41, "The server at https://repo.example reported an error: server said no" },
                { "io", 39, "Failed: broken" },
                { "other", 3, "Failed: " },
                { "unchanged", 52, "" } };
        for (Object[] kind : kinds) {
            ScmRun r = ScmRun.run(home, new HashMap<String, String>(), "util-probe", "--status", (String) kind[0]);
            assertEquals(r.toString(), kind[1], r.exit);
            assertTrue(r.toString(), r.err.contains((String) kind[2]));
            assertFalse(r.toString(), r.out.contains("<title>"));
        }
        ScmRun r = ScmRun.run(home, env("SCM_JAVA_OPTS", "-Duser.home=" + home.getAbsolutePath()
                + " -Djazz.scm.cli.legacy.return.codes.enable=true"), "util-probe", "--status", "unchanged");
        assertEquals(r.toString(), 0, r.exit);
        assertEquals("unchanged\n", r.out);
    }
}
