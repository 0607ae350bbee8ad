package com.ibm.team.filesystem.cli.core.subcommands;

import java.util.Map;
import java.util.logging.Level;

/**
 * Preference registry that gives typed access to the command line preferences.
 */
public interface ITypedPreferenceRegistry extends IPreferenceRegistry {
    /**
     * Sentinel for getAtomicCommitMaximum when the maximum is unknown or not enforced; callers
     * should treat any negative value the same way.
     */
    public final static int UNKNOWN_ATOMIC_COMMIT_MAXIMUM = -1;
    /**
     * Negative sentinel for a timeout that is unknown.
     */
    public final static int UNKNOWN_TIMEOUT = -1;
    /**
     * Default number of threads for content transfer during uploads and downloads.
     */
    public final static int DEFAULT_CONTENT_TRANSFER_THREADS = 10;
    /**
     * Policy value string; marked non-NLS so it is never translated.
     */
    public final static String AUTOREFRESH_POLICY_REFRESH = "refresh"; //$NON-NLS-1$
    
    /**
     * Returns the connect timeout
     */
    public int getConnectionTimeout();

    /**
     * Returns the password masking preference. True if password masking is
     * preferred.
     */
    public boolean getMaskPassword();
    
    /**
     * Returns the number of content transfer threads to use during data up
     * loads and downloads.
     * 
     * @return the number of content transfer threads to use for data up/download
     */
    public int getContentTransferThreads();
    
    /**
     * Returns the auto refresh policy. True if auto refresh is enabled.
     */
    public boolean getAutoRefresh();
    
    /**
     * Returns the maximum number of operations that can be included in atomic
     * commit. If the value is negative then the value is unknown or not
     * enforced.
     * 
     * @return the maximum number of operations that can be included in commit.
     *         If the value is negative then the value is unknown or not
     *         enforced.
     * 
     */
    public int getAtomicCommitMaximum();

    /**
     * Returns the dump-on-console preference.
     */
    public boolean getDumpOnConsole();

    /**
     * Return the log level, if any, that should be queried
     */
    public Level getLogLevel();

    /**
     * Returns true if JSON output is enabled
     */
    public boolean getJSONOutput();

    /**
     * Returns a 2 way compare tool to use
     */
    public String getExternal2wayCompareTool();

    /**
     * Returns a three way compare tool
     */
    public String getExternal3wayCompareTool();

    /**
     * Returns an auto-resolve tool to use
     */
    public String getExternalAutoResolveTool();

    /**
     * Returns the auto-resolve tool file patterns
     */
    public String getExternalAutoResolveToolFilePatterns();

    /**
     * Returns the auto-resolve tool policy
     */
    public String getExternalAutoResolveToolPolicy();

    /**
     * Returns the contents of the registry as a String to String map.
     */
    public Map<String, String> getRegistryContents();

    /**
     * Set a value for a preference.
     * 
     * @param string
     * @param value
     */
    public void setPreference(String string, String value);

    /**
     * Return the format string used to display values as datetime values when
     * not in humanized format.
     * 
     * @return Format string for use with SimpleDateFormat.
     */
    public String getDateFormat();

    /**
     * Lock handling preferences; each getter names the operation whose lock is acquired or
     * released.
     */
    public boolean getReleaseLockForSuspend();

    public boolean getReleaseLockForUndo();

    public boolean getReleaseAutoLockForDiscard();

    public boolean getAcquireLockForResume();

    public boolean getReleaseLockForDeliver();

    public boolean getAllowMultipleSandboxLoad();

    public boolean shouldPrintWideOutput();
}
