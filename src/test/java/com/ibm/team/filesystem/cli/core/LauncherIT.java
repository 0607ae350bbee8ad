/*
 * Each test runs ./scm as a separate process through ScmRun and checks the exit code, stdout and
 * stderr of the launcher's help and version commands and of its errors. Each assertion passes the
 * captured output, or the run's toString, as its message, so a failure shows what the process
 * printed.
 */
package com.ibm.team.filesystem.cli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

/**
 * The first jobs, run through ./scm under the Equinox launcher: help, version and the launcher's
 * errors.
 */
public class LauncherIT {

    @Test
    public void noCommandListsCommandsAndHints() throws Exception {
        ScmRun r = ScmRun.run();
        // With no command the usage goes to stdout but the exit code is still 1, and the hints
        // about --version and --help go to stderr.
        assertEquals(r.toString(), 1, r.exit);
        assertTrue(r.out, r.out.contains("Usage: scm [options] [command]"));
        assertTrue(r.out, r.out.contains("  version - "));
        assertTrue(r.err, r.err.contains("--version") && r.err.contains("--help"));
    }

    @Test
    public void helpShowsOptionsAndCommandsWrappedToColumns() throws Exception {
        // COLUMNS=50 narrows the wrap width, and the loop below checks that every indented line
        // stays shorter than 50 characters.
        ScmRun r = ScmRun.run(ScmRun.newHome(), Collections.singletonMap("COLUMNS", "50"), "help");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("--config <value>"));
        assertTrue(r.out, r.out.contains("-u [--show-uuid] <value>"));
        assertTrue(r.out, r.out.contains("  help    - "));
        for (String line : r.out.split("\n")) {
            assertTrue(line, !line.startsWith("  ") || line.length() < 50);
        }
        // A message key that has no text would show up as this marker.
        assertFalse(r.out, r.out.contains("NLS missing message"));
    }

    @Test
    public void helpAllShowsEveryCommand() throws Exception {
        ScmRun r = ScmRun.run("help", "--all");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("Command: scm help"));
        assertTrue(r.out, r.out.contains("Command: scm version"));
    }

    @Test
    public void helpOfCommandAndOfUnknownCommand() throws Exception {
        ScmRun r = ScmRun.run("help", "version");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("Usage: scm version"));
        assertTrue(r.out, r.out.contains("Purpose:"));

        r = ScmRun.run("help", "nosuch");
        assertEquals(r.toString(), 1, r.exit);
        assertTrue(r.err, r.err.contains("nosuch"));
    }

    @Test
    public void versionListsBundlesAndCommands() throws Exception {
        // The command form and the option form must give the same output.
        for (String arg : new String[] { "version", "--version" }) {
            ScmRun r = ScmRun.run(arg);
            assertEquals(r.toString(), 0, r.exit);
            assertTrue(r.out, r.out.contains("com.ibm.team.filesystem.cli.core, version 1.0.0"));
            assertTrue(r.out, r.out.contains("help, version"));
        }
    }

    @Test
    public void launcherErrorsGiveTheirCodeAndText() throws Exception {
        ScmRun r = ScmRun.run("nosuch");
        // An unknown command exits with 12 and quotes its name, while an unknown option exits with
        // 1.
        assertEquals(r.toString(), 12, r.exit);
        assertTrue(r.err, r.err.contains("\"nosuch\""));

        r = ScmRun.run("--bogus");
        assertEquals(r.toString(), 1, r.exit);
        assertTrue(r.err, r.err.contains("Error:"));

        // --show-uuid takes a yes or no value, so "maybe" fails with exit 1 before help runs and
        // the error lists the accepted words.
        r = ScmRun.run("--show-uuid", "maybe", "help");
        assertEquals(r.toString(), 1, r.exit);
        assertTrue(r.err, r.err.contains("--show-uuid") && r.err.contains("y, yes, n, no"));
    }
}
