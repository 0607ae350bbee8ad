/*
 * Describes ClearCase Diff Merge as a lazily created singleton that builds default executable
 * paths and argument strings for 2-way compare and 3-way merge. Each getter checks
 * ExternalCompareToolsUtil.isMSWindows on every call. Both branches quote the file paths with
 * addQuotes, but only Windows adds the -fname title options. Auto-resolve is not overridden, so
 * the base class hands back the 3-way merge executable and arguments.
 */
package com.ibm.team.filesystem.cli.core.internal.compare;

/**
 * Default implementation of the external compare tool "ClearCase Diff Merge"
 */
public class CompareToolClearCaseDiffMerge extends AbstractExternalCompareTool implements IExternalCompareTool {
    
    /**
     * Value that getName returns.
     */
    public static final String EXTERNAL_TOOL_NAME = "ClearCase Diff Merge";

    /**
     * Separator placed between every token of the argument strings.
     */
    private final String SPACE = " ";
    /**
     * Windows gets an absolute executable path and other systems a bare command name; compare and
     * merge use the same program.
     */
    private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\IBM\\RationalSDLC\\ClearCase\\bin\\cleardiffmrg.exe";
    private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "C:\\Program Files\\IBM\\RationalSDLC\\ClearCase\\bin\\cleardiffmrg.exe";
    private final String NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "xcleardiff";
    private final String NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "xcleardiff";
    
        
    /**
     * In the Windows argument lists each -fname title comes directly after the file path it
     * labels.
     */
    private final String ARGUMENT_FILE1_TITLE = "-fname \"${file1Title}\"";
    private final String ARGUMENT_FILE2_TITLE = "-fname \"${file2Title}\"";

    /**
     * The -base and -out switches are each followed by a quoted path: the ancestor file and the
     * merge output file.
     */
    private final String ARGUMENT_ANCESTOR_FILE_PREFIX = "-base";
    private final String ARGUMENT_ANCESTOR_TITLE = "-fname \"${ancestorFileTitle}\"";
    private final String ARGUMENT_MERGE_FILE_PREFIX = "-out";
    
    /**
     * Holds the single shared instance and stays null until the first getInstance call.
     */
    private static CompareToolClearCaseDiffMerge instance = null;

    private CompareToolClearCaseDiffMerge() {
        super();
    }

    /**
     * Synchronization stops two threads that both see null from each creating an instance.
     */
    public static synchronized CompareToolClearCaseDiffMerge getInstance() {
        if (instance == null) {
            instance = new CompareToolClearCaseDiffMerge();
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
        String path =
                ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH : NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
        return path;
    }

    @Override
    public String getDefault2WayLocalCompareArguments() {
        String twoWayLocalCompareArgs;
        if (ExternalCompareToolsUtil.isMSWindows()) {
            // On Windows, the file titles are passed as well
            twoWayLocalCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + SPACE + ARGUMENT_FILE1_TITLE +
                    SPACE + ExternalCompareToolsUtil.addQuotes("${file2Path}") + SPACE + ARGUMENT_FILE2_TITLE;

        } else {
            // Without titles the result is just the two quoted paths separated by one space.
            twoWayLocalCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + SPACE +
                    ExternalCompareToolsUtil.addQuotes("${file2Path}");
        }

        return twoWayLocalCompareArgs;
    }

    /**
     * Produces the same string as the local compare arguments; neither side is marked read-only.
     */
    @Override
    public String getDefault2WayRemoteCompareArguments() {
        String twoWayRemoteCompareArgs;
        if (ExternalCompareToolsUtil.isMSWindows()) {
            // On Windows, the file titles are passed as well
            twoWayRemoteCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + SPACE + ARGUMENT_FILE1_TITLE +
                    SPACE + ExternalCompareToolsUtil.addQuotes("${file2Path}") + SPACE + ARGUMENT_FILE2_TITLE;
        } else {
            twoWayRemoteCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + SPACE +
                    ExternalCompareToolsUtil.addQuotes("${file2Path}");
        }
        
        return twoWayRemoteCompareArgs;
    }

    /**
     * The preference defaults are not cached, so each call repeats the OS check of the matching
     * default getter.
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
        return true;
    }

    @Override
    public String getDefault3WayMergeExecutablePath() {
        String path;
        if (ExternalCompareToolsUtil.isMSWindows()) {
            path = WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
        } else {
            path = NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
        }
        return path;
    }

    /**
     * The argument order is -base with the ancestor, then -out with the merge file, then file1 and
     * file2. On Windows each path is followed by its -fname title, except the merge output, which
     * has no title.
     */
    @Override
    public String getDefault3WayMergeArguments() {
        String mergeArguments;
        if (ExternalCompareToolsUtil.isMSWindows()) {
            mergeArguments = ARGUMENT_ANCESTOR_FILE_PREFIX + SPACE + ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}") + SPACE + ARGUMENT_ANCESTOR_TITLE + SPACE +
                    ARGUMENT_MERGE_FILE_PREFIX + SPACE + ExternalCompareToolsUtil.addQuotes("${mergeFilePath}") + SPACE +
                    ExternalCompareToolsUtil.addQuotes("${file1Path}") + SPACE + ARGUMENT_FILE1_TITLE + SPACE +
                    ExternalCompareToolsUtil.addQuotes("${file2Path}") + SPACE + ARGUMENT_FILE2_TITLE;
        } else {
            mergeArguments = ARGUMENT_ANCESTOR_FILE_PREFIX + SPACE + ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}") + SPACE +
                    ARGUMENT_MERGE_FILE_PREFIX + SPACE + ExternalCompareToolsUtil.addQuotes("${mergeFilePath}") + SPACE +
                    ExternalCompareToolsUtil.addQuotes("${file1Path}") + SPACE +
                    ExternalCompareToolsUtil.addQuotes("${file2Path}");
        }

        return mergeArguments;
    }

}
