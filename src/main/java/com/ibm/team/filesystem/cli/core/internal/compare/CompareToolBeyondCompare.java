/*
 * Describes Beyond Compare as a lazily created singleton that builds default executable paths and
 * argument strings for 2-way compare, 3-way merge and auto-resolve. Each getter checks
 * ExternalCompareToolsUtil.isMSWindows on every call and picks a Windows or non-Windows variant.
 * Only the Windows variants wrap the file path placeholders with addQuotes. The returned strings
 * keep ${...} tokens for file paths and titles as literal text, which this class never fills in.
 * The preference-default getters delegate to the matching default getters, and auto-resolve
 * replaces the base-class fallback with its own argument list.
 */
package com.ibm.team.filesystem.cli.core.internal.compare;

/**
 * Default implementation of the external compare tool "Beyond Compare"
 */
public class CompareToolBeyondCompare extends AbstractExternalCompareTool implements IExternalCompareTool {
    
    /**
     * Value that getName returns.
     */
    public static final String EXTERNAL_TOOL_NAME = "Beyond Compare";
    
    /**
     * getDefault2WayCompareExecutablePath and getDefault3WayMergeExecutablePath choose between the
     * X32 and X64 constants with isMSWindows64Bit. The 2-way and 3-way constants hold the same
     * executable, so compare and merge launch one program.
     */
    private final String WINDOWS_X32_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files\\Beyond Compare 4\\BComp.exe";
    private final String WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "C:\\Program Files (x86)\\Beyond Compare 4\\BComp.exe";
    private final String WINDOWS_X32_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "C:\\Program Files\\Beyond Compare 4\\BComp.exe";
    private final String WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "C:\\Program Files (x86)\\Beyond Compare 4\\BComp.exe";
    
    /**
     * On non-Windows systems a bare command name is returned rather than an absolute path.
     */
    private final String NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = "bcompare";
    private final String NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = "bcompare";
    
    /**
     * The title switches are built once for each instance, using the prefix that
     * getCmdLineParameterPrefix returns at construction time. The numbers 1 to 4 follow the file
     * order used in the argument lists: file1, file2, ancestor, merge. Each title placeholder is
     * enclosed in literal double quotes.
     */
    private final String ARGUMENT_LOCAL_FILE_TITLE =  ExternalCompareToolsUtil.getCmdLineParameterPrefix() + 
                    "title1=\"" + "${file1Title}" + "\""; 
    private final String ARGUMENT_REMOTE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + 
                    "title2=\"" + "${file2Title}" + "\""; 
    private final String ARGUMENT_ANCESTOR_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + 
                    "title3=\"" + "${ancestorFileTitle}" + "\""; 
    private final String ARGUMENT_MERGE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + 
                    "title4=\"" + "${mergeFileTitle}" + "\"";

    /**
     * The local compare adds only the right read-only switch, while the remote compare adds both
     * the left and the right one.
     */
    private final String ARGUMENT_LEFT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "leftreadonly";
    private final String ARGUMENT_RIGHT_READ_ONLY = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "rightreadonly";
    
    /**
     * Holds the single shared instance and stays null until the first getInstance call.
     */
    private static CompareToolBeyondCompare instance = null;

    /**
     * Because the constructor is private, getInstance is the only way to obtain the tool.
     */
    private CompareToolBeyondCompare()
    {
        super();
    }
    
    /**
     * Synchronization stops two threads that both see null from each creating an instance.
     */
    public static synchronized CompareToolBeyondCompare getInstance() {
        if (instance == null) {
            instance = new CompareToolBeyondCompare();
        }
        return instance;
    }

    
    @Override
    public String getName()
    {
        return EXTERNAL_TOOL_NAME;
    }


    @Override
    public boolean doesToolSupport2WayCompare() {
        return true;
    }
    

    /**
     * On 64-bit Windows the X64 constant is returned and on other Windows the X32 constant; every
     * non-Windows system gets the bare command.
     */
    @Override
    public String getDefault2WayCompareExecutablePath() {
        String path = "";
        if (ExternalCompareToolsUtil.isMSWindows())
        {
            if (ExternalCompareToolsUtil.isMSWindows64Bit() ) {
                path = WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
            } else {
                path = WINDOWS_X32_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
            }
        }
        else
        {
            path = NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
        }
        return path;
    }


    /**
     * On a non-Windows system the result reads "${file1Path} ${file2Path}
     * <prefix>title1="${file1Title}" <prefix>title2="${file2Title}" <prefix>rightreadonly", where
     * <prefix> is whatever getCmdLineParameterPrefix returns.
     */
    @Override
    public String getDefault2WayLocalCompareArguments() {
        String twoWayLocalCompareArgs;
        if (ExternalCompareToolsUtil.isMSWindows()) {
            // On Windows, we need to add quotes around the file paths
            twoWayLocalCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " +
                                     ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " +
                                     ARGUMENT_LOCAL_FILE_TITLE + " " +
                                     ARGUMENT_REMOTE_FILE_TITLE + " " +
                                     ARGUMENT_RIGHT_READ_ONLY;
        } else {
            // The path tokens are left unquoted here; only the Windows branch wraps them with
            // addQuotes.
            twoWayLocalCompareArgs = "${file1Path}" + " " +
                                     "${file2Path}" + " " +
                                     ARGUMENT_LOCAL_FILE_TITLE + " " +
                                     ARGUMENT_REMOTE_FILE_TITLE + " " +
                                     ARGUMENT_RIGHT_READ_ONLY;
        }
        return twoWayLocalCompareArgs;
    }


    /**
     * Identical to the local arguments except that leftreadonly comes before rightreadonly, so
     * both sides open read-only.
     */
    @Override
    public String getDefault2WayRemoteCompareArguments() {
        String twoWayRemoteCompareArgs;
        if (ExternalCompareToolsUtil.isMSWindows()) {
            // On Windows, we need to add quotes around the file paths
            twoWayRemoteCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " +
                                      ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " +
                                      ARGUMENT_LOCAL_FILE_TITLE + " " +
                                      ARGUMENT_REMOTE_FILE_TITLE + " " +
                                      ARGUMENT_LEFT_READ_ONLY + " " +
                                      ARGUMENT_RIGHT_READ_ONLY;
        } else {
            twoWayRemoteCompareArgs = "${file1Path}" + " " +
                                      "${file2Path}" + " " +
                                      ARGUMENT_LOCAL_FILE_TITLE + " " +
                                      ARGUMENT_REMOTE_FILE_TITLE + " " +
                                      ARGUMENT_LEFT_READ_ONLY + " " +
                                      ARGUMENT_RIGHT_READ_ONLY;
        }
        return twoWayRemoteCompareArgs;
    }


    /**
     * The preference defaults are not cached, so each call repeats the OS checks of the matching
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
    

    /**
     * Follows the same OS and 64-bit selection as the 2-way path, using the 3-way constants.
     */
    @Override
    public String getDefault3WayMergeExecutablePath() {
        String path = "";
        if (ExternalCompareToolsUtil.isMSWindows())
        {
            if (ExternalCompareToolsUtil.isMSWindows64Bit() ) {
                path = WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
            } else {
                path = WINDOWS_X32_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
            }
        }
        else
        {
            path = NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
        }

        return path;
    }


    /**
     * The four files are positional, in the order file1, file2, ancestor, merge, and the four
     * title switches follow in that same order.
     */
    @Override
    public String getDefault3WayMergeArguments() {
        String mergeArguments;
        // If we are in a Windows environment, we need to add quotes around all file paths
        if (ExternalCompareToolsUtil.isMSWindows())
        {
            mergeArguments = ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " +
                             ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " +
                             ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}") + " " +
                             ExternalCompareToolsUtil.addQuotes("${mergeFilePath}") + " " +
                             ARGUMENT_LOCAL_FILE_TITLE + " " +
                             ARGUMENT_REMOTE_FILE_TITLE + " " +
                             ARGUMENT_ANCESTOR_FILE_TITLE + " " +
                             ARGUMENT_MERGE_FILE_TITLE;
        }
        else
        {
            mergeArguments = "${file1Path}" + " " +
                             "${file2Path}" + " " +
                             "${ancestorFilePath}" + " " +
                             "${mergeFilePath}" + " " +
                             ARGUMENT_LOCAL_FILE_TITLE + " " +
                             ARGUMENT_REMOTE_FILE_TITLE + " " +
                             ARGUMENT_ANCESTOR_FILE_TITLE + " " +
                             ARGUMENT_MERGE_FILE_TITLE;
        }
        return mergeArguments;        
    }
    
    /**
     * Overrides the inherited fallback to the 3-way arguments. The ancestor and output go through
     * /center= and /mergeoutput=, and /automerge is appended last. On Windows these three switches
     * are written with a fixed "/"; elsewhere they use getCmdLineParameterPrefix.
     */
    @Override
    public String getDefaultAutoResolveArguments() {
        // The positional part holds only the two files, because the ancestor and the merge output
        // are given as switch values instead.
        String mergeArguments;
        // If we are in a Windows environment, we need to add quotes around all file paths
        if (ExternalCompareToolsUtil.isMSWindows())
        {
            mergeArguments = ExternalCompareToolsUtil.addQuotes("${file1Path}") + " " +
                             ExternalCompareToolsUtil.addQuotes("${file2Path}") + " " +
                             "/center=" + ExternalCompareToolsUtil.addQuotes("${ancestorFilePath}") + " " +
                             "/mergeoutput=" + ExternalCompareToolsUtil.addQuotes("${mergeFilePath}") + " " +
                             ARGUMENT_LOCAL_FILE_TITLE + " " +
                             ARGUMENT_REMOTE_FILE_TITLE + " " +
                             ARGUMENT_ANCESTOR_FILE_TITLE + " " +
                             ARGUMENT_MERGE_FILE_TITLE + " " +
                             "/automerge";
        }
        else
        {
            // In this branch the ancestor and merge paths after center= and mergeoutput= are not
            // quoted, matching the other non-Windows lists.
            mergeArguments = "${file1Path}" + " " +
                             "${file2Path}" + " " +
                             ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "center=" + "${ancestorFilePath}" + " " +
                             ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "mergeoutput=" + "${mergeFilePath}" + " " +
                             ARGUMENT_LOCAL_FILE_TITLE + " " +
                             ARGUMENT_REMOTE_FILE_TITLE + " " +
                             ARGUMENT_ANCESTOR_FILE_TITLE + " " +
                             ARGUMENT_MERGE_FILE_TITLE + " " +
                             ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "automerge";
        }
        return mergeArguments;        
    }
    
    
}
