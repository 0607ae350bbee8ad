/*
 * Supplies P4Merge's launch settings: executable paths and argument templates for two-way compare
 * and three-way merge, chosen by whether ExternalCompareToolsUtil reports Windows. It declares
 * auto-resolve unsupported. Callers use the single lazily created instance from getInstance. The
 * templates put -n title options before the positional paths, and every label and path keeps the
 * same order. For auto-resolve it returns a message text in place of an executable path and an
 * empty argument string.
 */
package com.ibm.team.filesystem.cli.core.internal.compare;

import com.ibm.team.filesystem.cli.core.internal.Messages;

/**
 * Description: A class which contains all of the program setups for the external compare tool P4Merge
 *  
 */
public class CompareToolP4Merge extends AbstractExternalCompareTool implements IExternalCompareTool {

	// Name of the external compare tool
    public static final String EXTERNAL_TOOL_NAME = "P4Merge";
 
    // Out of the box installation paths for out of the box supported compare tools
    private final String WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = 
    									"C:\\Program Files\\Perforce\\p4merge.exe";
    
    private final String WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = 
    									"C:\\Program Files\\Perforce\\p4merge.exe";
    
    private final String NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH = 
    									"p4merge";

    private final String NON_WINDOWS_DEFAULT_3_WAY_MERGE_EXECUTABLE_PATH = 
    									"p4merge";
    
    // Program argument values
    private final String ARGUMENT_LOCAL_FILE_TITLE = "-nl \"" + "${file1Title}" + "\"";
    
    /**
     * -nl and -nr label the first and second positional paths, file1 and file2.
     */
    private final String ARGUMENT_REMOTE_FILE_TITLE = "-nr \"" + "${file2Title}" + "\"";
    
    /**
     * Used only by the merge template, where the ancestor path is the first positional argument.
     */
    private final String ARGUMENT_ANCESTOR_FILE_TITLE = "-nb \"" + "${ancestorFileTitle}" + "\"";
    
    /**
     * Labels the fourth positional path, ${mergeFilePath}, in the merge template.
     */
    private final String ARGUMENT_MERGE_FILE_TITLE = "-nm \"" + "${mergeFileTitle}" + "\"";
           									
    /**
     * Null until the first getInstance call creates the shared instance.
     */
    private static CompareToolP4Merge instance = null;

    /**
     * Returns always the same instance (Singleton).
     * 
     * @return This class instance.
     */
    public synchronized static CompareToolP4Merge getInstance() {
    	// The static synchronized method takes the class lock, so simultaneous first calls do not
    	// create two objects.
    	if(instance == null)
    		instance = new CompareToolP4Merge();
    	return instance;
    }

    /**
     * Private constructor
     */
    private CompareToolP4Merge() {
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
    	
    	return true; //P4Merge supports 2-way compare
    }

    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefault2WayCompareExecutablePath() {
    	
    	// The OS test runs on each call and picks between the two path constants.
    	return ExternalCompareToolsUtil.isMSWindows() ? WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH
    			: NON_WINDOWS_DEFAULT_2_WAY_COMPARE_EXECUTABLE_PATH;
    }

    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefault2WayLocalCompareArguments() {

    	String twoWayLocalCompareArgs;
    	
    	if(ExternalCompareToolsUtil.isMSWindows()) {
    		
    		// The titles come first, then the file1 and file2 paths; on Windows the paths pass
    		// through addQuotes.
    		twoWayLocalCompareArgs = ARGUMENT_LOCAL_FILE_TITLE          												+ " "
    									+ ARGUMENT_REMOTE_FILE_TITLE 	   												+ " "
    									+ ExternalCompareToolsUtil.addQuotes(
    											"${file1Path}")					+ " " 
    									+ ExternalCompareToolsUtil.addQuotes(
    											"${file2Path}");
    	} else {
    		
    		twoWayLocalCompareArgs = ARGUMENT_LOCAL_FILE_TITLE          								+ " "
    				 				+ ARGUMENT_REMOTE_FILE_TITLE 	   									+ " "
    				 				+ "${file1Path}" 				+ " " 
    				 				+ "${file2Path}";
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
    		
    		// Builds the same string as the local template on each platform, since no read-only or
    		// output option is added here.
    		twoWayRemoteCompareArgs = ARGUMENT_LOCAL_FILE_TITLE          												+ " "
    									+ ARGUMENT_REMOTE_FILE_TITLE 	   												+ " "
    									+ ExternalCompareToolsUtil.addQuotes(
    											"${file1Path}")					+ " " 
    									+ ExternalCompareToolsUtil.addQuotes(
    											"${file2Path}");
    	} else {
    		
    		twoWayRemoteCompareArgs = ARGUMENT_LOCAL_FILE_TITLE          								+ " "
    									+ ARGUMENT_REMOTE_FILE_TITLE 	   								+ " "
    									+ "${file1Path}" 			+ " " 
    									+ "${file2Path}";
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
    	
    	return true; //P4Merge supports 3-way merge
    }
    
    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefault3WayMergeExecutablePath() {
    	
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
    		// Order: ancestor, local, remote, merge titles, then the ancestor, file1, file2 and
    		// merge paths in that same order.
    		mergeArguments  = ARGUMENT_ANCESTOR_FILE_TITLE 																+ " "
    						+ ARGUMENT_LOCAL_FILE_TITLE        															+ " "
    						+ ARGUMENT_REMOTE_FILE_TITLE 	   															+ " "
				  			+ ARGUMENT_MERGE_FILE_TITLE 																+ " "
				  			+ ExternalCompareToolsUtil.addQuotes(
				  				"${ancestorFilePath}") 							+ " "
    						+ ExternalCompareToolsUtil.addQuotes(
    							"${file1Path}")									+ " " 
    						+ ExternalCompareToolsUtil.addQuotes(
    							"${file2Path}")									+ " "
    						+ ExternalCompareToolsUtil.addQuotes(
				  				"${mergeFilePath}") ;	
    			
    	} else {
    		// Same order as the Windows branch, with bare tokens instead of quoted ones.
    		mergeArguments = ARGUMENT_ANCESTOR_FILE_TITLE 				+ " "
    						+ ARGUMENT_LOCAL_FILE_TITLE        			+ " "     		
					 		+ ARGUMENT_REMOTE_FILE_TITLE 	   			+ " "
					 		+ ARGUMENT_MERGE_FILE_TITLE 				+ " "
					 		+ "${ancestorFilePath}" 				+ " " 
					 		+ "${file1Path}" 						+ " " 
					 		+ "${file2Path}" 						+ " " 
				 		    + "${mergeFilePath}";
    	}
    	
    	return mergeArguments;
				  			
    }
    
    /**
     * {@inheritDoc}
     */	    
    @Override
    public boolean doesToolSupportAutoResolve() {
    	
    	// Callers that check this flag see auto-resolve as unavailable for this tool.
    	return false; //P4Merge does not support auto conflict resolution
    }
    
    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefaultAutoResolveExecutablePath() {
    	
    	// Returns a message from Messages instead of a file path, in keeping with the false
    	// support flag.
    	return Messages.CompareToolP4Merge_UNSUPPORTED_MESSAGE;    	
    }
    
    /**
     * {@inheritDoc}
     */	    
    @Override
    public String getDefaultAutoResolveArguments() {
    	
    	// An empty string, not null, so a caller that concatenates or tests its length gets no
    	// arguments.
    	return "";
   									
    }    
}
