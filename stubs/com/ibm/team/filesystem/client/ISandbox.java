/* Stand-in for the outside filesystem client's ISandbox: a copy file area rooted at a local folder. */
package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISandbox {

	ILocation getRoot();

	IShare[] allShares(IProgressMonitor monitor) throws FileSystemException;

	IShareable findShareable(IRelativeLocation path, ResourceType type);
}
