/* Stand-in for the outside workbench integration's IActiveWorkspaceManager: which workspaces are tracked. */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.scm.common.IWorkspaceHandle;

public interface IActiveWorkspaceManager {

	boolean isWorkspaceTracked(IWorkspaceHandle workspace);
}
