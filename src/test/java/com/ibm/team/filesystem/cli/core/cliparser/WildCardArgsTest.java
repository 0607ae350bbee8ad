/*
 * Builds a temporary folder of files, makes a LocalContext whose working directory is that folder,
 * and checks what CLIParser.expandWildCardArgs returns for plain, wildcard and excluded arguments.
 */
package com.ibm.team.filesystem.cli.core.cliparser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ibm.team.filesystem.cli.core.internal.LocalContext;

/**
 * Rules of the wildcard expansion against the working directory.
 */
public class WildCardArgsTest {

    @Test
    public void patternsExpandPerSegmentAndUnmatchedOrIgnoredOnesStayLiteral() throws Exception {
        // The expected prefixes below are built from the canonical path of the folder.
        File dir = Files.createTempDirectory("glob").toFile().getCanonicalFile();
        for (String name : new String[] { "a.txt", "b.txt", "c.log", "sub/x.txt", "sub/y.log" }) {
            File f = new File(dir, name);
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        LocalContext ctx = new LocalContext("scm", System.out, System.err, System.in, new String[0],
                Collections.<String, String>emptyMap(), dir.getPath());
        String d = dir.getPath() + File.separator;

        List<String> args = CLIParser.expandWildCardArgs(new String[] { "help", "*.txt", "?.log", "s*/*.log", "zz*", "sub/none" }, null, ctx);
        // Only the two *.txt matches are sorted, because File listing order is not fixed.
        Collections.sort(args.subList(1, 3));
        assertEquals(Arrays.asList("help", d + "a.txt", d + "b.txt", d + "c.log", d + "sub" + File.separator + "y.log", "zz*", "sub/none"), args);

        // A trailing slash matches only folders, and the match comes back without the slash.
        assertEquals(Arrays.asList(d + "sub"), CLIParser.expandWildCardArgs(new String[] { "*/" }, null, ctx));
        // Patterns listed in the second array are kept literal, so "b*" stays as typed although
        // b.txt would match it.
        assertEquals(Arrays.asList(d + "a.txt", "b*"), CLIParser.expandWildCardArgs(new String[] { "*.txt", "b*" }, new String[] { "b*" }, ctx));
    }
}
