/* Stand-in for the outside workbench integration's FileSystemResourcesPlugin: access to the IDE's workspace tracking. */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;

public final class FileSystemResourcesPlugin {

	private FileSystemResourcesPlugin() {
	}

	public static IActiveWorkspaceManager getActiveWorkspaceManager() {
		throw new UnsupportedOperationException("stand-in: FileSystemResourcesPlugin.getActiveWorkspaceManager"); //$NON-NLS-1$
	}
}
