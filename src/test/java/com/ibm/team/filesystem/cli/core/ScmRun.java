/*
 * Starts the scm launcher as a child process in a temporary home folder and captures its exit
 * code, standard output and standard error as UTF-8 text. Both run overloads funnel into
 * runWithInput, which builds the command, pins the home in the environment, feeds or closes
 * standard input, drains both output pipes on their own threads and waits up to two minutes. Tests
 * read the public fields and pass toString as the assertion message, so a failure shows the whole
 * run.
 */
package com.ibm.team.filesystem.cli.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs ./scm the way a user does, in a home folder of its own, and keeps what it printed.
 */
public class ScmRun {

    public final int exit;
    public final String out;
    public final String err;

    private ScmRun(int exit, String out, String err) {
        this.exit = exit;
        this.out = out;
        this.err = err;
    }

    public static File newHome() throws IOException {
        return Files.createTempDirectory("scm-home").toFile();
    }

    public static ScmRun run(String... args) throws Exception {
        return run(newHome(), new HashMap<String, String>(), args);
    }

    public static ScmRun run(File home, Map<String, String> env, String... args) throws Exception {
        return runWithInput(home, env, null, args);
    }

    /** Runs with the given text piped to the standard input (none when null). */
    public static ScmRun runWithInput(File home, Map<String, String> env, String input, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        // The script path resolves against the test's own working directory; the home folder only
        // becomes the child's working directory.
        cmd.add(new File("scm").getAbsolutePath());
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(home);
        pb.environment().put("HOME", home.getAbsolutePath());
        pb.environment().put("SCM_JAVA_OPTS", "-Duser.home=" + home.getAbsolutePath());
        pb.environment().remove("COLUMNS");
        // Caller entries are applied last, so they can override HOME, SCM_JAVA_OPTS or a removed
        // COLUMNS.
        pb.environment().putAll(env);
        Process p = pb.start();
        if (input != null) {
            p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        }
        // Closing standard input even when there is no text lets a command that reads input see
        // its end instead of waiting.
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Both pipes are drained while waitFor runs, so a child that prints a lot never stalls on
        // a full pipe buffer.
        Thread t1 = copy(p.getInputStream(), out);
        Thread t2 = copy(p.getErrorStream(), err);
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("scm did not end: " + cmd);
        }
        // Joining after the exit makes sure the last bytes are copied before the buffers are
        // turned into strings.
        t1.join();
        t2.join();
        return new ScmRun(p.exitValue(), out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8));
    }

    private static Thread copy(final InputStream in, final ByteArrayOutputStream to) {
        Thread t = new Thread(() -> {
            try {
                in.transferTo(to);
            } catch (IOException e) {
                // the process ended
            }
        });
        t.start();
        return t;
    }

    @Override
    public String toString() {
        return "exit " + exit + "\n--- out\n" + out + "\n--- err\n" + err;
    }
}
