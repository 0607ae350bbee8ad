/*
 * Supplies DiffMerge's launch settings: the executable location and the argument templates for
 * two-way local compare, two-way remote compare and three-way merge. Each value depends on whether
 * ExternalCompareToolsUtil reports Windows. Callers reach the class through the single lazily
 * created instance returned by getInstance. Each template joins option strings and positional
 * paths with single spaces and leaves the ${...} tokens in the result as literal text, since
 * nothing here replaces them. The preference-default getters call the matching default getters, so
 * their values are recomputed on every call.
 */
package com.ibm.team.filesystem.cli.core.internal.compare;

/**
 * Description: A class which contains all of the program setups for the external compare tool DiffMerge
 *  
 */
public class CompareToolDiffMerge extends AbstractExternalCompareTool implements IExternalCompareTool {

	// Name of the external compare tool
    public static final String EXTERNAL_TOOL_NAME = "DiffMerge";
 
    // Out of the box installation paths for out of the box supported compare tools
    private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = 
    									"C:\\Program Files\\SourceGear\\Common\\DiffMerge\\sgdm.exe";
    
    /**
     * Same string as the two-way path, so compare and merge on Windows launch the same sgdm.exe.
     */
    private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = 
												"C:\\Program Files\\SourceGear\\Common\\DiffMerge\\sgdm.exe";
    
    /**
     * A bare command name with no directory, unlike the Windows values, which give a full install
     * location.
     */
    private final String NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = 
    									"diffmerge";
    
    private final String NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = 
    									"diffmerge";
    
    // Program argument values
    private final String ARGUMENT_LOCAL_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + 
    									"title2=\"" + "${file1Title}" + "\"";
    
    /**
     * The titles cross over: the local file1Title goes to title2 and the remote file2Title goes to
     * title1. This matches the two-way templates, which list ${file2Path} before ${file1Path}.
     */
    private final String ARGUMENT_REMOTE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + 
    									"title1=\"" + "${file2Title}" + "\"";
    
    private final String ARGUMENT_MERGE_LOCAL_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + 
    									"title1=\"" + "${file1Title}" + "\"";
    
    /**
     * In the merge the title numbers follow the positional order file1, ancestor, file2, so the
     * ancestor takes title2.
     */
    private final String ARGUMENT_MERGE_ANCESSTOR_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + 
    									"title2=\"" + "${ancestorFileTitle}" + "\"";
    
    private final String ARGUMENT_MERGE_REMOTE_FILE_TITLE = ExternalCompareToolsUtil.getCmdLineParameterPrefix() + 
    									"title3=\"" + "${file2Title}" + "\"";
    
    /**
     * Used by both two-way templates; only the remote template adds ro2 as well.
     */
    private final String ARGUMENT_LEFT_READ_ONLY			= ExternalCompareToolsUtil.getCmdLineParameterPrefix() + 
    									"ro1";
    
    private final String ARGUMENT_RIGHT_READ_ONLY			= ExternalCompareToolsUtil.getCmdLineParameterPrefix() + 
    									"ro2";
    
    /**
     * The merge path is wrapped in its own quotes inside this option, so it is quoted on every
     * platform, even where the positional paths are not.
     */
    private final String ARGUMENT_MERGE_RESULT_LOCATION		= ExternalCompareToolsUtil.getCmdLineParameterPrefix() + 
    									"result=\"" + "${mergeFilePath}" + "\"";
    									
    /**
     * Stays null until the first getInstance call, and after that holds the one shared instance.
     */
    private static CompareToolDiffMerge instance = null;

    /**
     * Returns always the same instance (Singleton).
     * 
     * @return This class instance.
     */
    public synchronized static CompareToolDiffMerge getInstance() {
    	// The method is static synchronized, so this check-then-create runs under the class lock
    	// and concurrent first calls still build only one object.
    	if(instance == null)
    		instance = new CompareToolDiffMerge();
    	return instance;
    }

    /**
     * Private constructor
     */
    private CompareToolDiffMerge() {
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
    	
    	return true; //DiffMerge supports 2-way compare
    }

    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefault2WayCompareExecutablePath() {
    	
    	// The OS check runs on every call rather than once at construction.
    	return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH
    			: NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
    }

    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefault2WayLocalCompareArguments() {

    	String twoWayLocalCompareArgs;
    	
    	// Only the Windows branch passes the positional paths through addQuotes; the other branch
    	// inserts the bare tokens. The title options already carry their own quotes in both
    	// branches.
    	if(ExternalCompareToolsUtil.isMSWindows()) {
    		
    		// Order: ro1, title2 for file1, title1 for file2, then ${file2Path}, then
    		// ${file1Path}. The remote file is the first positional argument and the local file
    		// the second.
    		twoWayLocalCompareArgs = ARGUMENT_LEFT_READ_ONLY						+ " " 
    									+ ARGUMENT_LOCAL_FILE_TITLE        		+ " "     		
    									+ ARGUMENT_REMOTE_FILE_TITLE 	   		+ " "
    									+ ExternalCompareToolsUtil.addQuotes(
    											"${file2Path}")+ " " 
    									+ ExternalCompareToolsUtil.addQuotes(
    											"${file1Path}");
    	} else {
    		
    		twoWayLocalCompareArgs = ARGUMENT_LEFT_READ_ONLY						+ " " 
						    		+ ARGUMENT_LOCAL_FILE_TITLE        				+ " "     		
						    		+ ARGUMENT_REMOTE_FILE_TITLE 	   				+ " "
						    		+ "${file2Path}"	+ " " 
						    		+ "${file1Path}";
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
    		
    		// Same order as the local template, except ro2 follows ro1, so both positional files
    		// get a read-only option.
    		twoWayRemoteCompareArgs = ARGUMENT_LEFT_READ_ONLY						+ " "
    									+ ARGUMENT_RIGHT_READ_ONLY 					+ " " 
    									+ ARGUMENT_LOCAL_FILE_TITLE        			+ " "     		
    									+ ARGUMENT_REMOTE_FILE_TITLE 	   			+ " "
    									+ ExternalCompareToolsUtil.addQuotes(
    											"${file2Path}") 
    														+ " " 
    														+ ExternalCompareToolsUtil.addQuotes(
    		                                				"${file1Path}");
    	} else {
    		
    		twoWayRemoteCompareArgs = ARGUMENT_LEFT_READ_ONLY						+ " "
						    		+ ARGUMENT_RIGHT_READ_ONLY 						+ " " 
						    		+ ARGUMENT_LOCAL_FILE_TITLE        				+ " "     		
						    		+ ARGUMENT_REMOTE_FILE_TITLE 	   				+ " "
						    		+ "${file2Path}"	+ " " 
            						+ "${file1Path}";
    	}
    	return twoWayRemoteCompareArgs;
    }

    /**
     * {@inheritDoc}
     */	    
    @Override
    public String get2WayCompareExecutablePathPrefDefaultValue() {
    	
    	// Delegates, so the preference default always equals the platform-dependent default
    	// computed now.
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
    	
    	return true; //DiffMerge supports 3-way merge
    }
    
    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefault3WayMergeExecutablePath() {
    	
    	// Chosen by the same OS test as the two-way path, and here the two yield equal strings.
    	return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH
    			: NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH;
    }
    
    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefault3WayMergeArguments() {
    	
    	String mergeArguments;
    	
    	if(ExternalCompareToolsUtil.isMSWindows()) {
    		// The result option comes first, then the three titles, then the paths as
    		// ${file1Path}, ${ancestorFilePath}, ${file2Path}. Each title number matches the
    		// position of its path.
    		mergeArguments  = ARGUMENT_MERGE_RESULT_LOCATION + " "
			  				+ ARGUMENT_MERGE_LOCAL_FILE_TITLE + " "
			  				+ ARGUMENT_MERGE_ANCESSTOR_FILE_TITLE + " "
			  				+ ARGUMENT_MERGE_REMOTE_FILE_TITLE + " "
				  			+ ExternalCompareToolsUtil.addQuotes(
				  				"${file1Path}") + " "
				  			+ ExternalCompareToolsUtil.addQuotes(
				  				"${ancestorFilePath}") + " "
				  			+ ExternalCompareToolsUtil.addQuotes(
				  				"${file2Path}");
    	} else {
			// Same sequence as the Windows branch, with the positional tokens left unquoted.
			mergeArguments  = ARGUMENT_MERGE_RESULT_LOCATION + " "
					  		+ ARGUMENT_MERGE_LOCAL_FILE_TITLE + " "
					  		+ ARGUMENT_MERGE_ANCESSTOR_FILE_TITLE + " "
					  		+ ARGUMENT_MERGE_REMOTE_FILE_TITLE + " "
				  			+ "${file1Path}" + " "
				  			+ "${ancestorFilePath}" + " "
				  			+ "${file2Path}";
    	}
    	
    	return mergeArguments;
				  			
    }
    
}
