/*
 * Integration tests that start daemons as background ./scm processes and drive them with further
 * ./scm runs sharing one config folder under a fresh home. start reads the port and key a daemon
 * prints and records its process, so killDaemons can force it and its descendants down after every
 * test, even one that fails midway. A daemon's entry is read from daemons/<port>.daemon in the
 * config folder, and each test checks exit codes, printed text and which processes are still
 * alive.
 */
package com.ibm.team.filesystem.cli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The daemon commands across processes: a daemon started by one ./scm in the background, reached
 * by others through the same config directory.
 */
public class DaemonIT {

    private File home;
    private File config;
    private final List<Process> daemons = new ArrayList<Process>();

    /** A daemon running in its own ./scm process. */
    private static class Daemon {
        Process process;
        int port;
        String key;
    }

    @Before
    public void setUp() throws IOException {
        home = ScmRun.newHome();
        // Not created here; the tracing test creates it itself so it can write preferences before
        // any daemon starts.
        config = new File(home, "cfg");
    }

    @After
    public void killDaemons() {
        for (Process p : daemons) {
            // Descendants are ended first so that a child started by the process is not left
            // running once the process itself is gone.
            p.descendants().forEach(ProcessHandle::destroyForcibly);
            p.destroyForcibly();
        }
    }

    private ScmRun scm(String... args) throws Exception {
        // --config goes before the subcommand so every run in a test reaches the same daemons
        // folder.
        List<String> all = new ArrayList<String>(Arrays.asList("--config", config.getPath()));
        all.addAll(Arrays.asList(args));
        return ScmRun.run(home, new HashMap<String, String>(), all.toArray(new String[0]));
    }

    /** Starts `daemon start args` in the background and reads its port and key. */
    private Daemon start(String... args) throws Exception {
        // Started directly rather than through ScmRun so the test keeps the live process and reads
        // its output while it runs.
        List<String> cmd = new ArrayList<String>(Arrays.asList(new File("scm").getAbsolutePath(), "--config", config.getPath(), "daemon", "start"));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(home).redirectErrorStream(true);
        pb.environment().put("SCM_JAVA_OPTS", "-Duser.home=" + home.getAbsolutePath());
        Daemon d = new Daemon();
        d.process = pb.start();
        daemons.add(d.process);
        BufferedReader out = new BufferedReader(new InputStreamReader(d.process.getInputStream(), StandardCharsets.UTF_8));
        String line = null;
        // Reading stops at the Key line, so the port must be printed before it; if output ends
        // first, the assertion reports the last line read.
        while (d.key == null && (line = out.readLine()) != null) {
            if (line.startsWith("Port: ")) {
                d.port = Integer.parseInt(line.substring(6));
            } else if (line.startsWith("Key: ")) {
                d.key = line.substring(5);
            }
        }
        assertTrue("no connect info, last line: " + line, d.port > 0 && d.key != null);
        return d;
    }

    private String entryOf(Daemon d) throws IOException {
        return new String(Files.readAllBytes(new File(config, "daemons/" + d.port + ".daemon").toPath()), StandardCharsets.UTF_8);
    }

    private File folder(String name) {
        File f = new File(home, name);
        f.mkdirs();
        return f;
    }

    @Test(timeout = 120000)
    public void startDescribesItselfAndShutsDownWhenIdle() throws Exception {
        Daemon plain = start();
        assertTrue(entryOf(plain), entryOf(plain).contains("version 1.0.0"));
        assertTrue(entryOf(plain), entryOf(plain).contains(plain.key));

        // Given -i 3000, this daemon is expected to end on its own with exit 0 within 60 seconds
        // and to remove its entry, while the first daemon, started without -i, keeps running.
        Daemon described = start("--description", "night build", "-i", "3000");
        assertTrue(entryOf(described), entryOf(described).contains("description=night build"));
        assertTrue(described.process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, described.process.exitValue());
        assertFalse(new File(config, "daemons/" + described.port + ".daemon").exists());
        assertTrue(plain.process.isAlive());
    }

    @Test(timeout = 120000)
    public void startRejectsBadNumbersAndPortsAndEndsWithoutClient() throws Exception {
        ScmRun r = scm("daemon", "start", "-c", "soon");
        assertEquals(r.toString(), 1, r.exit);
        // A port already bound on loopback and port 0 both end the run with exit 19.
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            r = scm("daemon", "start", "--port", Integer.toString(taken.getLocalPort()));
            assertEquals(r.toString(), 19, r.exit);
        }
        r = scm("daemon", "start", "--port", "0");
        assertEquals(r.toString(), 19, r.exit);
        // With -c 500 and no client connecting, the run ends with exit 31 after having printed its
        // port.
        r = scm("daemon", "start", "-c", "500");
        assertEquals(r.toString(), 31, r.exit);
        assertTrue(r.out, r.out.contains("Port: "));
    }

    @Test(timeout = 120000)
    public void tracingOnWritesEachRequestIntoTheTraceFolder() throws Exception {
        File traces = new File(home, "traces");
        // The folder must exist before the preferences file is written into it; the file turns
        // tracing on and points it at the traces folder.
        config.mkdirs();
        Files.write(new File(config, "preferences.properties").toPath(),
                ("trace.disable: false\ntrace.dir: " + traces.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        Daemon d = start();
        ScmRun r = scm("daemon", "register", Integer.toString(d.port), folder("sb").getPath());
        assertEquals(r.toString(), 0, r.exit);
        String trace = new String(Files.readAllBytes(new File(traces, "daemon-" + d.port + ".trace").toPath()), StandardCharsets.UTF_8);
        // The trace file is named by the daemon's port, and (?s) lets the pattern find the
        // RegisterSandboxes request answered with 200 anywhere in it.
        assertTrue(trace, trace.matches("(?s).*POST /service/[.\\w]+/RegisterSandboxes HTTP/1.0 200\n.*"));
    }

    @Test(timeout = 120000)
    public void registerHeldRootAndDeregister() throws Exception {
        Daemon d = start();
        File sandbox = folder("sb");
        ScmRun r = scm("daemon", "register", Integer.toString(d.port), sandbox.getPath());
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("registered"));
        // No daemon listens on port 1, so this gives 30, the code also seen when stopping a daemon
        // that has already ended.
        r = scm("daemon", "register", "1", sandbox.getPath());
        assertEquals(r.toString(), 30, r.exit);

        // the same root spelled another way is held all the same
        r = scm("daemon", "start", new File(sandbox, "../sb").getPath());
        // The root reached through ../sb is refused with 27, and the error names the holding
        // daemon's port and key and the canonical path, so roots are compared in canonical form.
        assertEquals(r.toString(), 27, r.exit);
        assertTrue(r.err, r.err.contains(d.port + " " + d.key + " : " + sandbox.getCanonicalPath()));

        r = scm("daemon", "deregister", sandbox.getPath());
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("deregistered"));
        r = scm("daemon", "deregister", sandbox.getPath());
        // Deregistering a root that is no longer registered gives exit 9.
        assertEquals(r.toString(), 9, r.exit);
    }

    @Test(timeout = 120000)
    public void stopByRootPortOrAll() throws Exception {
        File sandbox = folder("sb");
        Daemon byRoot = start(sandbox.getPath());
        Daemon other = start();
        Daemon last = start();

        // Stop without a target, and -a together with -p, are both refused with exit 1.
        ScmRun r = scm("daemon", "stop");
        assertEquals(r.toString(), 1, r.exit);
        r = scm("daemon", "stop", "-a", "-p", Integer.toString(other.port));
        assertEquals(r.toString(), 1, r.exit);
        // With -n ahead of the subcommand, stop -a exits 0 but all three daemons keep running.
        r = scm("-n", "daemon", "stop", "-a");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(byRoot.process.isAlive() && other.process.isAlive() && last.process.isAlive());

        // Stopping by sandbox path ends only the daemon holding that root.
        r = scm("daemon", "stop", sandbox.getPath());
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(byRoot.process.waitFor(30, TimeUnit.SECONDS));
        assertTrue(other.process.isAlive());
        r = scm("daemon", "stop", "-p", Integer.toString(other.port));
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(other.process.waitFor(30, TimeUnit.SECONDS));
        // A second stop on the port of a daemon that has ended gives 30.
        r = scm("daemon", "stop", "-p", Integer.toString(other.port));
        assertEquals(r.toString(), 30, r.exit);
        assertTrue(last.process.isAlive());
        r = scm("daemon", "stop", "-a");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(last.process.waitFor(30, TimeUnit.SECONDS));
    }
}
