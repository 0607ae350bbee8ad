/* Stand-in for the outside workbench integration's FileSystemResourcesPlugin: access to the IDE's workspace tracking. */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.client.internal.rest.SyncRestCalls;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;

public final class FileSystemResourcesPlugin {

	private FileSystemResourcesPlugin() {
	}

	public static IActiveWorkspaceManager getActiveWorkspaceManager() {
		// the workspaces that a sync view of this process has activated or a registered sandbox loads are tracked
		return workspace -> SyncRestCalls.isTracked(workspace.getItemId());
	}
}
