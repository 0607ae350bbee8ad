package com.ibm.team.filesystem.cli.core;

import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Map;

public interface IExecutionContext {
	/**
	 * @return a PrintStream representing standard output
	 */
	public abstract PrintStream stdout();

	/**
	 * @return a PrintStream representing standard error output
	 */
	public abstract PrintStream stderr();

	/**
	 * @return an InputStream representing standard input
	 */
	public abstract InputStream stdin();

	/**
	 * @return a String representing the user supplied password
	 */
	public abstract String getPassword(String prompt, boolean validate) throws IOException;

	public abstract String[] arguments();

	public abstract String getAppName();

	/**
	 * Consulted by CLIParser.expandWildCardArgs for drive-relative paths: the key "=" plus a drive
	 * id, such as "=C:", holds that drive's current directory.
	 */
	public abstract Map<String, String> environment();

	/**
	 * Records a terminating error with its return code and message.
	 */
	public abstract void setTerminatingError(String aReturnCode, String aMessage);

	/**
	 * Relative wildcard arguments are expanded against this directory; if it does not exist, no
	 * argument is expanded.
	 */
	public abstract String getCurrentWorkingDirectory();

	public abstract FSDaemon getDaemon();

	public abstract long getStartTime();

	/**
	 * @return true when the command runs in this process without a daemon, that is when
	 *         {@link #getDaemon()} is null
	 */
	public abstract boolean isLocal();

	/**
	 * @return the daemon that runs the command, as returned by {@link #getDaemon()}; null when local
	 */
	public abstract Object getRemoteObject();

	/**
	 * Prompts for and reads one line of user input, as {@link #getPassword(String, boolean)} does.
	 * @param prompt the text to show
	 * @param mask whether the typed characters are hidden
	 * @return the line read
	 */
	public abstract String readInput(String prompt, boolean mask) throws IOException;

}
