/* Stand-in for the outside filesystem client's IShareable: a file or folder inside a sandbox. */
package com.ibm.team.filesystem.client;

import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IShareable {

	IShare getShare(IProgressMonitor monitor) throws FileSystemException;

	IRelativeLocation getLocalPath();

	/** The versionable this shareable is loaded from. */
	IVersionableHandle getVersionable(IProgressMonitor monitor) throws FileSystemException;
}
