package com.ibm.team.filesystem.cli.core.internal.compare;

import com.ibm.team.filesystem.cli.core.internal.Messages;

/**
 * Defines WinMerge as an external tool that supports only two-way compare. Three-way merge and
 * auto-resolve report themselves unsupported and return messages or empty strings in place of
 * commands.
 */
public class CompareToolWinMerge extends AbstractExternalCompareTool implements IExternalCompareTool {

    public static final String EXTERNAL_TOOL_NAME = "WinMerge"; //$NON-NLS-1$

    /**
     * Only offered on Windows. Other platforms get an empty default path.
     */
    private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\WinMerge\\WinMergeU.exe"; //$NON-NLS-1$


    /*
     * Note: What follows are command-line options for WinMerge utilizing the /dl and /dr switches.
     * /dl switch takes the values given to it and puts them in the title bar of the left half of the window
     * /dr switch takes the values given to it and puts them in the title bar of the right half of the window
     * 
     * The "wl" option appears to make the left hand side readonly
     * The "wr" option appears to make the right hand side readonly
     * The "e" option appears to cause WinMerge to quit if no differences are found
     * The "u" option appears to force winMerge to launch as a separate instance (the traditional behavior) as opposed to reusing instance
     * 
     */

    private final String ARGUMENT_LOCAL_FILE_TITLE      = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "dl" + " \"" + LOCAL_FILE_TITLE + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    /**
     * Each switch takes the platform prefix when the instance is built. On Windows this gives /dr
     * "${file2Title}", and elsewhere -dr "${file2Title}".
     */
    private final String ARGUMENT_REMOTE_FILE_TITLE     = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "dr" + " \"" + REMOTE_FILE_TITLE + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    private final String ARGUMENT_LEFT_READ_ONLY        = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "wl"; //$NON-NLS-1$
    private final String ARGUMENT_RIGHT_READ_ONLY       = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "wr"; //$NON-NLS-1$
    /**
     * Written with "/" directly, so unlike the switches above it keeps the same form on every
     * platform.
     */
    private final String EXTRA_ARGUMENTS                = "/e /u"; //$NON-NLS-1$


    private static CompareToolWinMerge instance = null;

    private CompareToolWinMerge() {
        // NOP Constructor (a singleton class)
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized CompareToolWinMerge getInstance() {
        if (instance == null) {
            instance = new CompareToolWinMerge();
        }
        return instance;
    }

    @Override
    public String getName() {
        return EXTERNAL_TOOL_NAME;
    }



	@Override
	public boolean doesToolSupport2WayCompare() {
		return true;
	}

	@Override
	public String getDefault2WayCompareExecutablePath() {
	    if (ExternalCompareToolsUtil.isMSWindows()) {
	        return WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
        } else {
            return ""; //$NON-NLS-1$
        }
	}
	
	@Override
	public String getDefault2WayLocalCompareArguments() {
	    String twoWayLocalCompareArgs;

        if (ExternalCompareToolsUtil.isMSWindows()) {
            // On Windows the path tokens are quoted so that a path with spaces stays one argument.
            // The result is "${file1Path}" "${file2Path}" /dl "${file1Title}" /dr "${file2Title}"
            // /wr /e /u
            twoWayLocalCompareArgs = ExternalCompareToolsUtil.addQuotes(LOCAL_FILE_PATH) + " " + ExternalCompareToolsUtil.addQuotes(REMOTE_FILE_PATH)  + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_RIGHT_READ_ONLY + " " + EXTRA_ARGUMENTS; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            twoWayLocalCompareArgs = LOCAL_FILE_PATH + " " + REMOTE_FILE_PATH + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_RIGHT_READ_ONLY + " " + EXTRA_ARGUMENTS; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
	    
	    return twoWayLocalCompareArgs;
	}
	
    @Override
    public String getDefault2WayRemoteCompareArguments() {
        String twoWayRemoteCompareArgs;

        if (ExternalCompareToolsUtil.isMSWindows()) {
            twoWayRemoteCompareArgs = ExternalCompareToolsUtil.addQuotes(LOCAL_FILE_PATH) + " " + ExternalCompareToolsUtil.addQuotes(REMOTE_FILE_PATH)  + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_RIGHT_READ_ONLY + " " + EXTRA_ARGUMENTS; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            twoWayRemoteCompareArgs = LOCAL_FILE_PATH + " " + REMOTE_FILE_PATH + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + ARGUMENT_LOCAL_FILE_TITLE + " " + ARGUMENT_REMOTE_FILE_TITLE + " " + ARGUMENT_LEFT_READ_ONLY + " " + ARGUMENT_RIGHT_READ_ONLY + " " + EXTRA_ARGUMENTS; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        return twoWayRemoteCompareArgs;
    }



	/**
	 * The preference defaults are the same values as the tool defaults.
	 */
	@Override
	public String get2WayCompareExecutablePathPrefDefaultValue() {
		return getDefault2WayCompareExecutablePath();
	}

	@Override
	public String get2WayLocalCompareArgumentsPrefDefaultValue() {
		return getDefault2WayLocalCompareArguments();
	}

	@Override
	public String get2WayRemoteCompareArgumentsPrefDefaultValue() {
		return getDefault2WayRemoteCompareArguments();
	}

	@Override
	public boolean doesToolSupport3WayMerge() {
		return false;
	}

	/**
	 * Returns a user message, not a path. Check doesToolSupport3WayMerge before treating it as an
	 * executable.
	 */
	@Override
	public String getDefault3WayMergeExecutablePath() {
		return Messages.CompareToolWinMerge_DIFF_UNSUPPORTED_MESSAGE;
	}

	@Override
	public String getDefault3WayMergeArguments() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public boolean doesToolSupportAutoResolve() {
		return false;
	}

	@Override
	public String getDefaultAutoResolveExecutablePath() {
		return Messages.CompareToolWinMerge_UNSUPPORTED_MESSAGE;
	}

	@Override
	public String getDefaultAutoResolveArguments() {
		return ""; //$NON-NLS-1$
	}

}
