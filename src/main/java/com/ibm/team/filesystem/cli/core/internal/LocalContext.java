/*
 * Serves as the execution context for a run in the current process: it keeps the streams,
 * arguments, environment, working directory and app name it was built with. Because getDaemon
 * returns null, the inherited isLocal is true and readInput prompts through the given stdin and
 * stdout. Terminating errors are stored in the eclipse.exitdata system property as a title element
 * followed by the message.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.util.PromptUtil;
import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Map;

public class LocalContext extends AbstractExecutionContext {

    final private String appName;

    final private PrintStream stdout;

    final private PrintStream stderr;

    final private InputStream stdin;

    final private String[] arguments;

    final private Map<String, String> env;

    final private String cwd;

    /**
     * Uses the current time as the start time, for callers that did not record one earlier.
     */
    public LocalContext(String appName, PrintStream stdout, PrintStream stderr, InputStream stdin, String[] arguments,
        Map<String, String> env, String cwd) {
        this(System.currentTimeMillis(), appName, stdout, stderr, stdin, arguments, env, cwd);
    }

    public LocalContext(long start, String appName, PrintStream stdout, PrintStream stderr, InputStream stdin,
        String[] arguments, Map<String, String> env, String cwd) {
        super(start);
        this.appName = appName;
        this.stdout = stdout;
        this.stderr = stderr;
        this.stdin = stdin;
        this.arguments = arguments;
        this.env = env;
        this.cwd = cwd;

    }

    /**
     * Prompts through the streams given to this context, not through the System ones, with
     * optional masking.
     */
    public String getPassword(String prompt, boolean mask) throws IOException {
        return PromptUtil.prompt(prompt, mask, stdin, stdout);
    }

    public PrintStream stderr() {
        return stderr;
    }

    public PrintStream stdout() {
        return stdout;
    }

    public InputStream stdin() {
        return stdin;
    }

    public String[] arguments() {
        return arguments;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Overwrites any earlier exit data; the title and message are inserted as they are, without
     * escaping.
     */
    public void setTerminatingError(String title, String message) {
        System.getProperties().setProperty("eclipse.exitdata", "<title>" + title + "</title>" + message); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public Map<String, String> environment() {
        return env;
    }

    public String getCurrentWorkingDirectory() {
        return cwd;
    }

    /**
     * A null daemon is what makes this context local.
     */
    public FSDaemon getDaemon() {
        return null;
    }

}
