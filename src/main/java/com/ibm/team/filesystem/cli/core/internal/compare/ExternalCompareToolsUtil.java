/*
 * Static helpers used by the compare tool definitions: a Windows check, quoting, a switch prefix
 * chosen by platform, and a lookup from a tool name to its singleton. The prefix and the Windows
 * check both rely on the OS value that the Eclipse platform reports.
 */
package com.ibm.team.filesystem.cli.core.internal.compare;

import org.eclipse.core.runtime.Platform;

public abstract class ExternalCompareToolsUtil implements IExternalCompareTool {

    /**
     * Adds one double quote at each end and changes nothing inside, so ${file1Path} becomes
     * "${file1Path}".
     */
    public static String addQuotes(String normalString) {
        return "\"" + normalString + "\""; //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Decided again on each call: on Windows the switch dl becomes /dl, and elsewhere it becomes
     * -dl.
     */
    public static final String getCmdLineParameterPrefix() {
        String parameterizedPrefix;

        if ( isMSWindows() ) {
            parameterizedPrefix = "/"; //$NON-NLS-1$
        } else {
            parameterizedPrefix = "-"; //$NON-NLS-1$
        }

        return parameterizedPrefix;
    }
    
    public static boolean isMSWindows() {
        return "win32".equals(Platform.getOS()); //$NON-NLS-1$
    }

    /**
     * True only on Windows with the ProgramFiles(x86) environment variable set; every other case
     * returns false.
     */
    public static boolean isMSWindows64Bit() {
        if ((ExternalCompareToolsUtil.isMSWindows()) &&
        		(System.getenv("ProgramFiles(x86)") != null)) { //$NON-NLS-1$
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * Compares names ignoring case, so "winmerge" returns the WinMerge singleton. An unmatched
     * name returns null, and a null name throws NullPointerException at the first comparison.
     */
    public static IExternalCompareTool getToolByName(String toolName){
    	if (toolName.equalsIgnoreCase("Beyond Compare")) { //$NON-NLS-1$
			return CompareToolBeyondCompare.getInstance();
		} else if (toolName.equalsIgnoreCase("ClearCase Diff Merge")) { //$NON-NLS-1$
			return CompareToolClearCaseDiffMerge.getInstance();
		} else if (toolName.equalsIgnoreCase("DiffMerge")) { //$NON-NLS-1$
			return CompareToolDiffMerge.getInstance();
		} else if (toolName.equalsIgnoreCase("KDiff3")) { //$NON-NLS-1$
			return CompareToolKDiff3.getInstance();
		} else if (toolName.equalsIgnoreCase("P4Merge")) { //$NON-NLS-1$
			return CompareToolP4Merge.getInstance();
		} else if (toolName.equalsIgnoreCase(CompareToolWinMerge.EXTERNAL_TOOL_NAME)) {
			return CompareToolWinMerge.getInstance();
		}
		return null;
    }
    
}
