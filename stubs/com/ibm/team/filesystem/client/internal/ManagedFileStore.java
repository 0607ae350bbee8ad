/* Stand-in for the outside filesystem client's ManagedFileStore: resolves local paths. */
package com.ibm.team.filesystem.client.internal;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public final class ManagedFileStore {

	private ManagedFileStore() {
	}

	/** The canonical absolute form of path (links and "." / ".." resolved); null for a null path. */
	public static String getResolvedPath(String path) throws CoreException {
		if (path == null) {
			return null;
		}
		try {
			return new File(path).getCanonicalPath();
		} catch (IOException e) {
			throw new CoreException(new Status(Status.ERROR, FileSystemStatusUtil.PLUGIN_ID, "Cannot resolve path " + path, e)); //$NON-NLS-1$
		}
	}
}
