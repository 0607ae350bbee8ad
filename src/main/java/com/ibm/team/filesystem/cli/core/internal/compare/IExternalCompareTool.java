package com.ibm.team.filesystem.cli.core.internal.compare;

/**
 * Describes an external compare tool. Default command lines are built from the ${...} tokens
 * below, which are replaced with real paths and titles before the tool runs.
 */
public interface IExternalCompareTool {

	/*
	 * The following constants define tokens that are needed when running the external compare commands
	 * 
	 * These strings are replaced with real values (full pathnames)
	 * prior to the tool being run.
	 * 
	 * These tokens are needed when defining the external compare tool's command line.
	 * 
	 * When creating the tool definition classes, the tool's default command line should be given using these tokens.
	 */
	public static final String LOCAL_FILE_PATH          = "${file1Path}";      //$NON-NLS-1$
	/**
	 * The local file is the first (file1) token and the remote file is the second. The WinMerge
	 * arguments put file1 on the left.
	 */
	public static final String REMOTE_FILE_PATH         = "${file2Path}"; //$NON-NLS-1$
	public static final String ANCESTOR_FILE_PATH       = "${ancestorFilePath}"; //$NON-NLS-1$
	public static final String MERGE_FILE_PATH          = "${mergeFilePath}"; //$NON-NLS-1$

	/*
	 * These strings are replaced with the title (filename) for the given file.
	 */
	public static final String LOCAL_FILE_TITLE         = "${file1Title}"; //$NON-NLS-1$
	public static final String REMOTE_FILE_TITLE        = "${file2Title}"; //$NON-NLS-1$
	public static final String ANCESTOR_FILE_TITLE      = "${ancestorFileTitle}";  //$NON-NLS-1$
	public static final String MERGE_FILE_TITLE         = "${mergeFileTitle}"; //$NON-NLS-1$
	
	
	/*
	 * This defines the name of the tool
	 */
	public abstract String getName();
    
    
	/*
	 * This represents whether a tool actually supports doing a two way compare
	 */
	public abstract boolean doesToolSupport2WayCompare();

	/*
	 * This represents the executable to run for 2 way compare
	 */
	public abstract String getDefault2WayCompareExecutablePath();
	/**
	 * This is the value a preference falls back to. WinMerge returns the same value as
	 * getDefault2WayCompareExecutablePath.
	 */
	public abstract String get2WayCompareExecutablePathPrefDefaultValue();


	/*
	 * This represents the arguments to pass to a 2 way compare operation in the case where you are integrating compare locally
	 */
	public abstract String getDefault2WayLocalCompareArguments();
	/**
	 * Local and remote argument sets may differ. WinMerge makes only the right side read-only
	 * locally and both sides read-only remotely.
	 */
	public abstract String get2WayLocalCompareArgumentsPrefDefaultValue();


	/*
	 * This represents the arguments to pass to a 2 way compare operation in the case where you are integrating compare remotely
	 */
	public abstract String getDefault2WayRemoteCompareArguments();
	public abstract String get2WayRemoteCompareArgumentsPrefDefaultValue();



	
	
	/*
	 * This represents whether a tool actually supports doing a three way merge
	 */
	public abstract boolean doesToolSupport3WayMerge();
	
	
	/*
	 * This represents the executable to run for three way merge
	 */
	public abstract String getDefault3WayMergeExecutablePath();



	/*
	 * This represents the arguments to pass to a three way merge operation
	 */
	public abstract String getDefault3WayMergeArguments();
	
	
	
	/* 
	 * This method allows callers to query if the tool under consideration supports auto-resolve
	 */
	public abstract boolean doesToolSupportAutoResolve();

	

	/*
	 * This represents the executable path for specifying an auto resolve.
	 */
	public abstract String getDefaultAutoResolveExecutablePath();


	/*
	 * These represent the arguments to pass to the tools executable when doing an auto resolve.
	 */
	public abstract String getDefaultAutoResolveArguments();

}
