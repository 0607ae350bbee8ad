/*
 * Supplies KDiff3's launch settings: executable paths and argument templates for two-way local
 * compare, two-way remote compare, three-way merge and auto-resolve. The values depend on
 * ExternalCompareToolsUtil's Windows and 64-bit checks. A single lazily created instance comes
 * from getInstance. Templates place positional paths first and then --L labels and --output, and
 * they return the ${...} tokens as literal text. The auto-resolve arguments are built on top of
 * the merge template, so the two stay linked.
 */
package com.ibm.team.filesystem.cli.core.internal.compare;

/**
 * Description: A class which contains all of the program setups for the external compare tool KDiff3
 *  
 */
public class CompareToolKDiff3 extends AbstractExternalCompareTool implements IExternalCompareTool {

	// Name of the external compare tool
    public static final String EXTERNAL_TOOL_NAME = "KDiff3";
 
    // Out of the box installation paths for out of the box supported compare tools
    private final String WINDOWS_X32_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = 
    									"C:\\Program Files\\KDiff3\\kdiff3.exe";
    
    /**
     * Holds the same string as the 32-bit constant, so the 64-bit check does not change which path
     * is returned.
     */
    private final String WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = 
    									"C:\\Program Files\\KDiff3\\kdiff3.exe";
    
    private final String WINDOWS_X32_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = 
    									"C:\\Program Files\\KDiff3\\kdiff3.exe";
    
    private final String WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = 
    									"C:\\Program Files\\KDiff3\\kdiff3.exe";
    
    private final String NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = 
    									"kdiff3";

    private final String NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = 
	  									"kdiff3";
    
    // Program argument values
    private final String ARGUMENT_LOCAL_FILE_TITLE = "--L1 \"" + "${file1Title}" + "\"";
    /**
     * --L1 and --L2 label the first and second positional files, which in the two-way templates
     * are file1 and file2.
     */
    private final String ARGUMENT_REMOTE_FILE_TITLE = "--L2 \"" + "${file2Title}" + "\"";
    
    /**
     * --L1 labels the ancestor here because the merge template lists ${ancestorFilePath} first;
     * local and remote then take --L2 and --L3.
     */
    private final String ARGUMENT_MERGE_ANCESTOR_FILE_TITLE = "--L1 \"" + "${ancestorFileTitle}" + "\"";
    private final String ARGUMENT_MERGE_LOCAL_FILE_TITLE	 = "--L2 \"" + "${file1Title}" + "\"";
    private final String ARGUMENT_MERGE_REMOTE_FILE_TITLE	 = "--L3 \"" + "${file2Title}" + "\"";
    
    /**
     * Followed by ${mergeFilePath} in the local two-way and merge templates; the remote two-way
     * template does not use it.
     */
    private final String ARGUMENT_MERGE_OUTPUT		 		 = "--output";
           									
    /**
     * Null until the first getInstance call.
     */
    private static CompareToolKDiff3 instance = null;

    /**
     * Returns always the same instance (Singleton).
     * 
     * @return This class instance.
     */
    public synchronized static CompareToolKDiff3 getInstance() {
    	// Runs under the class lock because the method is static synchronized, so only one
    	// instance is created even if first calls race.
    	if(instance == null)
    		instance = new CompareToolKDiff3();
    	return instance;
    }

    /**
     * Private constructor
     */
    private CompareToolKDiff3() {
        //Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
    	
    	return EXTERNAL_TOOL_NAME;
    }
    
    /**
     * {@inheritDoc}
     */	    
    @Override
    public boolean doesToolSupport2WayCompare() {
    	
    	return true; //KDiff3 supports 2-way compare
    }

    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefault2WayCompareExecutablePath() {
    	
    	// The empty starting value never reaches the caller, because every branch below assigns a
    	// constant.
    	String path = "";
    	
    	if(ExternalCompareToolsUtil.isMSWindows()) {
    		
    		// Only reached on Windows. A 64-bit result selects the X64 constant; anything else
    		// falls back to X32.
    		if(ExternalCompareToolsUtil.isMSWindows64Bit())
    			path = WINDOWS_X64_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
    		else 
    			path = WINDOWS_X32_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
    	} else {
    		
    		path = NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
    	}
    	
    	return path;
    }

    
    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefault2WayLocalCompareArguments() {

    	String twoWayLocalCompareArgs;
    	
    	if(ExternalCompareToolsUtil.isMSWindows()) {
    		
    		// Unlike the remote template, the local compare also passes --output with the merge
    		// path. Only the Windows branch wraps the paths through addQuotes.
    		twoWayLocalCompareArgs = ExternalCompareToolsUtil.addQuotes("${file1Path}") 		+ " " 
    									+ ExternalCompareToolsUtil.addQuotes("${file2Path}")	+ " " 
    									+ ARGUMENT_LOCAL_FILE_TITLE        											+ " "     		
    									+ ARGUMENT_REMOTE_FILE_TITLE 	   				+ " "
    									+ ARGUMENT_MERGE_OUTPUT							+ " "
    									+ ExternalCompareToolsUtil.addQuotes("${mergeFilePath}");
    	} else {
    		
    		twoWayLocalCompareArgs = "${file1Path}" 			+ " " 
						    		+ "${file2Path}" 			+ " "
						    		+ ARGUMENT_LOCAL_FILE_TITLE        								+ " "     		
						    		+ ARGUMENT_REMOTE_FILE_TITLE 	   								+ " "
						    		+ ARGUMENT_MERGE_OUTPUT											+ " "
						    		+ "${mergeFilePath}";
    	}
    	
    	return twoWayLocalCompareArgs;
    }

    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefault2WayRemoteCompareArguments() {

    	String twoWayRemoteCompareArgs;
    	
    	if(ExternalCompareToolsUtil.isMSWindows()) {
    		
    		// Just the two paths and two labels, with no --output, so no merge file is named for a
    		// remote compare.
    		twoWayRemoteCompareArgs = ExternalCompareToolsUtil.addQuotes(
      								"${file1Path}")
    								+ " " 
									+ ExternalCompareToolsUtil.addQuotes(	
									"${file2Path}")
									+ " " 
     								+ ARGUMENT_LOCAL_FILE_TITLE        						+ " "     		
     								+ ARGUMENT_REMOTE_FILE_TITLE;
    	} else {
    		
    		twoWayRemoteCompareArgs = "${file1Path}"			+ " " 
						    		+ "${file2Path}" 			+ " " 
						    		+ ARGUMENT_LOCAL_FILE_TITLE        								+ " "     		
						    		+ ARGUMENT_REMOTE_FILE_TITLE;
    	}
    	
    	return twoWayRemoteCompareArgs;
    	
    }

    /**
     * {@inheritDoc}
     */	    
    @Override
    public String get2WayCompareExecutablePathPrefDefaultValue() {
    	
    	return getDefault2WayCompareExecutablePath();    	
    }

    /**
     * {@inheritDoc}
     */	    
    @Override
    public String get2WayLocalCompareArgumentsPrefDefaultValue() {
    	
    	return getDefault2WayLocalCompareArguments();    	
    }
    
    /**
     * {@inheritDoc}
     */	    
    @Override
    public String get2WayRemoteCompareArgumentsPrefDefaultValue() {
    	
    	return getDefault2WayRemoteCompareArguments();    	
    }
    
    /**
     * {@inheritDoc}
     */	    
    @Override
    public boolean doesToolSupport3WayMerge() {
    	
    	return true; //KDiff3 supports 3-way merge
    }
    
    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefault3WayMergeExecutablePath() {
    	
    	String path = "";
    	
    	if(ExternalCompareToolsUtil.isMSWindows()) {
    		
    		if(ExternalCompareToolsUtil.isMSWindows64Bit())
    			path = WINDOWS_X64_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
    		else 
    			path = WINDOWS_X32_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
    	} else {
    		
    		path = NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
    	}
    	
    	return path;    	
    }
    
    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefault3WayMergeArguments() {
    	
    	String mergeArguments;
    	
    	if(ExternalCompareToolsUtil.isMSWindows()) {
    		// Order: ancestor, file1, file2 paths, then --L1 to --L3 titles in the same order,
    		// then --output and the merge path.
    		mergeArguments  = ExternalCompareToolsUtil.addQuotes(	
    						  	"${ancestorFilePath}") + " "
				  			+ ExternalCompareToolsUtil.addQuotes(
				  				"${file1Path}") 	 + " "
				  			+ ExternalCompareToolsUtil.addQuotes(
				  				"${file2Path}") 	 + " "
				  			+ ARGUMENT_MERGE_ANCESTOR_FILE_TITLE 					 + " "
				  			+ ARGUMENT_MERGE_LOCAL_FILE_TITLE 					 	 + " "
				  			+ ARGUMENT_MERGE_REMOTE_FILE_TITLE 					 	 + " "
				  			+ ARGUMENT_MERGE_OUTPUT									 + " "
				  			+ ExternalCompareToolsUtil.addQuotes(
				  				"${mergeFilePath}");
    			
    	} else {
			// Same sequence as the Windows branch, but no positional path passes through
			// addQuotes.
			mergeArguments = "${ancestorFilePath}"  			+ " "
							+ "${file1Path}"		 			+ " "
							+ "${file2Path}"		 			+ " "
				  			+ ARGUMENT_MERGE_ANCESTOR_FILE_TITLE								 	+ " "
				  			+ ARGUMENT_MERGE_LOCAL_FILE_TITLE										+ " "
				  			+ ARGUMENT_MERGE_REMOTE_FILE_TITLE										+ " "
				  			+ ARGUMENT_MERGE_OUTPUT													+ " "
				  			+ "${mergeFilePath}";
    	}
    	
    	return mergeArguments;
				  			
    }
    
    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefaultAutoResolveArguments() {
    	
    	// Appends " -m --auto" to the full merge template rather than repeating it. Any change to
    	// getDefault3WayMergeArguments therefore also changes this result, for example adding a
    	// flag there also adds it here.
    	return this.getDefault3WayMergeArguments() + " -m --auto";
   									
    }
    
}
