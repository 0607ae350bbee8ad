/*
 * Runs the sandbox subcommand with "op:path" operations, each of which prints lines starting with
 * its op name, plus probe commands from chosen working directories. env points both HOME and
 * user.home at the test's fresh home. The first test loads shares in one process and reads them
 * from nested folders in a second process. The lock test starts a daemon that holds a sandbox,
 * then runs other processes against it until it stops.
 */
package com.ibm.team.filesystem.cli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Sandboxes through ./scm: a load recorded in the sandbox's metadata, found again by other
 * processes from nested folders, and the init policies that find, make or refuse a sandbox.
 */
public class SandboxIT {

    private static final String URI = "https://repo.example.org/ccm";

    private static ScmRun sandbox(File home, File cwd, String... ops) throws Exception {
        // --non-interactive together with full credentials means no prompt can wait for input.
        List<String> args = new ArrayList<String>(Arrays.asList("--non-interactive", "sandbox", "-r", URI, "-u", "alice", "-P", "secret"));
        args.addAll(Arrays.asList(ops));
        // cwd becomes the process's working directory, and the paths in the ops are resolved from
        // it.
        ScmRun r = ScmRun.run(cwd, env(home), args.toArray(new String[0]));
        assertEquals(r.toString(), 0, r.exit);
        return r;
    }

    private static HashMap<String, String> env(File home) {
        HashMap<String, String> env = new HashMap<String, String>();
        env.put("HOME", home.getAbsolutePath());
        env.put("SCM_JAVA_OPTS", "-Duser.home=" + home.getAbsolutePath());
        return env;
    }

    @Test
    public void loadedSharesAreFoundByOtherProcessesFromNestedFolders() throws Exception {
        File home = ScmRun.newHome();
        // Within one process, load records two shares in sb, find looks a path up among them, and
        // the run ops connect to the repository of each share.
        ScmRun r = sandbox(home, home, "load:sb", "find:sb", "load-other:sb", "run-chatty:sb", "run:sb");
        assertTrue(r.out, r.out.contains("load: 2 shares\nfind: core/src/calc.txt\n"));
        assertTrue(r.out, r.out.contains("run-chatty: connected alice-ws\n") && r.out.contains("run-chatty: connected Main Stream\n"));
        // One share belongs to a repository that cannot be reached, and the chatty runner prints
        // that failure.
        assertTrue(r.out, r.out.contains("Could not connect to the repository at https://other.example.org/ccm."));
        assertTrue(r.out, r.out.contains("run-chatty: login failure true\n"));
        // the plain runnable goes on past the repository it cannot log in to, then reports the failure
        assertTrue(r.out, r.out.contains("run: connected Main Stream with 1 component(s)\nrun: error 7 "));

        File core = new File(home, "sb/core");
        // loose.txt lies inside the sandbox but in no share, so props gives error 30 for it.
        Files.write(new File(home, "sb/loose.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // Running from sb/core/src makes "." that nested folder and "../.." the sandbox root.
        r = sandbox(home, new File(core, "src"), "shares:.", "shares:../..", "props:calc.txt", "props:../../loose.txt",
                "paths:calc.txt", "affected:.", "affected:../..");
        String sb = new File(home, "sb").getCanonicalPath();
        // From "." only the core share is found, while from the root all three shares and their
        // components are found.
        assertTrue(r.out, r.out.contains("shares: core ws alice-ws comp Core\nshares: workspace alice-ws\nshares: components 1\n"));
        assertTrue(r.out, r.out.contains("shares: ui ws Main Stream comp UI\n") && r.out.contains("shares: docs ws bob-ws comp Docs\n")
                && r.out.contains("shares: components 3\n"));
        assertTrue(r.out, r.out.contains("props: file in core of Core at core/src/calc.txt\n"));
        assertTrue(r.out, r.out.contains("props: error 30 The path " + sb + "/loose.txt is not shared"));
        assertTrue(r.out, r.out.contains("paths: relative core/src/calc.txt absolute " + sb + "/core/src/calc.txt sandbox " + sb + "\n"));
        assertTrue(r.out, r.out.contains("affected: sandbox " + sb + "\naffected: core from core/src relative core/src\n"));
        assertTrue(r.out, r.out.contains("affected: ui from ui relative \n"));
    }

    @Test
    public void initPoliciesFindMakeOrRefuseTheSandbox() throws Exception {
        File home = ScmRun.newHome();
        File sb = new File(home, "sb");
        new File(sb, ".jazz5").mkdirs();
        File nested = new File(sb, "a/b");
        nested.mkdirs();
        // Run from sb/a/b, the probe walks up to sb, the nearest folder holding .jazz5, and keeps
        // the nested folder as cwd.
        ScmRun r = ScmRun.run(nested, env(home), "probe-ancestor");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("root=" + sb.getCanonicalPath() + "\ncwd=" + nested.getCanonicalPath()));

        // The missing directory named by -d is created and used as the root.
        r = ScmRun.run(home, env(home), "probe-argument-create", "-d", "new/x");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("root=" + new File(home, "new/x").getCanonicalPath()));
        assertTrue(new File(home, "new/x").isDirectory());
        // A -d path inside an existing sandbox is refused with exit 5.
        r = ScmRun.run(home, env(home), "probe-argument-create", "-d", "sb/a");
        assertEquals(r.toString(), 5, r.exit);
        assertTrue(r.err, r.err.contains("inside the sandbox " + sb.getCanonicalPath()));
    }

    /**
     * The timeout limits both the wait for the daemon's output and the wait for it to exit.
     */
    @Test(timeout = 120000)
    public void aSandboxHeldByAnotherProcessIsLocked() throws Exception {
        File home = ScmRun.newHome();
        File sb = new File(home, "sb");
        File core = new File(sb, "core");
        new File(sb, ".jazz5").mkdirs();
        core.mkdirs();
        // The daemon is started with ProcessBuilder because it keeps running; merging stderr lets
        // the key line be read from a single stream.
        ProcessBuilder pb = new ProcessBuilder(new File("scm").getAbsolutePath(), "daemon", "start", sb.getPath()).directory(home)
                .redirectErrorStream(true);
        pb.environment().putAll(env(home));
        Process daemon = pb.start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(daemon.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // If the daemon ends before printing the key line, readLine returns null and the loop
            // stops.
            while ((line = out.readLine()) != null && !line.startsWith("Key: ")) {
                // wait until the daemon holds the sandbox
            }
            ScmRun r = ScmRun.run(core, env(home), "probe-ancestor");
            // While the daemon holds the sandbox, the probe exits with 27, and the sandbox op
            // reports error 27 on its own line.
            assertEquals(r.toString(), 27, r.exit);
            assertTrue(r.err, r.err.contains("sandbox " + sb.getCanonicalPath() + " is in use"));
            r = sandbox(home, home, "affected:sb/core");
            assertTrue(r.out, r.out.contains("affected: error 27 "));

            r = ScmRun.run(home, env(home), "daemon", "stop", sb.getPath());
            assertEquals(r.toString(), 0, r.exit);
            // waitFor returns false if the daemon is still running after 30 seconds.
            assertTrue(daemon.waitFor(30, TimeUnit.SECONDS));
            r = ScmRun.run(core, env(home), "probe-ancestor");
            assertEquals(r.toString(), 0, r.exit);
        } finally {
            // Kills the child processes and then the daemon, so a failed test leaves no process
            // holding the sandbox.
            daemon.descendants().forEach(ProcessHandle::destroyForcibly);
            daemon.destroyForcibly();
        }
    }
}
