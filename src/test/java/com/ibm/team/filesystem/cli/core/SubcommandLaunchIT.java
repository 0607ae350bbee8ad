/*
 * Runs the probe subcommands through ScmRun and checks, from exit codes and the key=value lines
 * the probes print, how the launcher applies options, init policies, the config directory and
 * logging. Most runs use a fresh home; a test keeps one home when a later run must see files an
 * earlier run or the test itself placed there. The observed exit codes are 0 for success, 3, 5 and
 * 25.
 */
package com.ibm.team.filesystem.cli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

/**
 * A plug-in's subcommand built on AbstractSubcommand (the test fragment's "probe" commands), run
 * through ./scm: options, init policies, the config directory, logging and the status it throws.
 */
public class SubcommandLaunchIT {

    @Test
    public void runsWithItsOptionsAndTheTopLevelOptions() throws Exception {
        // The top-level -n and --non-interactive come before the command name and show up as the
        // probe's dryRun and interact values.
        ScmRun r = ScmRun.run("-n", "--non-interactive", "probe-default", "x@r1", "y");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("dryRun=true\ninteract=false"));
        // the one repository given is applied to the selector without one
        assertTrue(r.out, r.out.contains("item=y repo=r1"));
    }

    @Test
    public void initPoliciesSetTheDataArea() throws Exception {
        File home = ScmRun.newHome();
        ScmRun r = ScmRun.run(home, new HashMap<String, String>(), "probe-scratch");
        assertEquals(r.toString(), 0, r.exit);
        // The expected path is canonical, so it must match the probe's output even when the
        // temporary folder sits behind a link.
        assertTrue(r.out, r.out.contains("root=" + new File(home, ".scm/scratch/0").getCanonicalPath()));

        r = ScmRun.run(home, new HashMap<String, String>(), "probe-ancestor");
        // In the same home the ancestor policy fails with status 5, while the argument policy
        // below succeeds once it is given a directory with -d.
        assertEquals(r.toString(), 5, r.exit);

        File dir = new File(home, "work");
        dir.mkdir();
        r = ScmRun.run(home, new HashMap<String, String>(), "probe-argument", "-d", dir.getPath());
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("root=" + dir.getCanonicalPath()));
    }

    @Test
    public void selectorsWithoutRepositoryOutsideASandbox() throws Exception {
        ScmRun r = ScmRun.run("probe-default", "y");
        assertEquals(r.toString(), 5, r.exit);
        assertTrue(r.err, r.err.contains("no repository"));

        // Unlike the first test, two different repositories leave no single one to apply to c, so
        // the run fails with status 5.
        r = ScmRun.run("probe-default", "a@r1", "b@r2", "c");
        assertEquals(r.toString(), 5, r.exit);

        r = ScmRun.run("probe-default", "12");
        assertEquals(r.toString(), 0, r.exit);
        // A plain number is accepted without any repository and prints repo=null.
        assertTrue(r.out, r.out.contains("item=12 repo=null"));
    }

    @Test
    public void configDirectoryIsSecuredAndLoggedTo() throws Exception {
        File home = ScmRun.newHome();
        File config = new File(home, "cfg");
        // The config folder does not exist before this run; with scm_log set it is created, then
        // checked for owner-only permissions and a first log file.
        ScmRun r = ScmRun.run(home, Collections.singletonMap("scm_log", "1"), "--config", config.getPath(), "probe-default");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("config=" + config.getPath()));
        // Files.getPosixFilePermissions throws UnsupportedOperationException on a file system
        // without POSIX attributes.
        assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(config.toPath())));
        assertTrue(new File(config, "logs/scm0.log").isFile());

        // A log4j_properties path that does not exist ends the run with status 3, and the path
        // appears in the error.
        r = ScmRun.run(home, Collections.singletonMap("log4j_properties", "/no/such.properties"), "probe-default");
        assertEquals(r.toString(), 3, r.exit);
        assertTrue(r.err, r.err.contains("/no/such.properties"));
        // help runs with the launcher's own configuration
        r = ScmRun.run(home, Collections.singletonMap("java_util_logging", "/no/such.properties"), "help");
        assertEquals(r.toString(), 3, r.exit);
        assertTrue(r.err, r.err.contains("Could not find the file /no/such.properties"));

        // a command of init policy none has no config directory to log to
        File noneHome = ScmRun.newHome();
        r = ScmRun.run(noneHome, Collections.singletonMap("scm_log", "1"), "probe");
        assertEquals(r.toString(), 0, r.exit);
        assertFalse(new File(noneHome, ".scm").exists());

        File log = new File(home, "log4j.log");
        File props = new File(home, "log4j.properties");
        // The written configuration sends INFO and above to a file in the home, so the failure of
        // prefs --fail is recorded there while standard output stays empty.
        Files.write(props.toPath(), ("log4j.rootLogger=INFO, F\nlog4j.appender.F=org.apache.log4j.FileAppender\nlog4j.appender.F.File="
                + log.getPath() + "\nlog4j.appender.F.layout=org.apache.log4j.PatternLayout\n").getBytes());
        r = ScmRun.run(home, Collections.singletonMap("log4j_properties", props.getPath()), "prefs", "--fail");
        assertEquals(r.toString(), 3, r.exit);
        assertEquals("", r.out);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("probe failed"));
    }

    @Test
    public void aThrownStatusEndsTheRunWithItsCodeAndText() throws Exception {
        // The thrown status carries both its code, 25, and the given text, which appears on
        // standard error.
        ScmRun r = ScmRun.run("probe", "--fail", "nothing here");
        assertEquals(r.toString(), 25, r.exit);
        assertTrue(r.err, r.err.contains("nothing here"));
    }
}
