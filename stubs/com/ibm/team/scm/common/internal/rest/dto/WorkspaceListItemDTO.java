/* Stand-in for the outside source-control library's workspace list entry data object. */
package com.ibm.team.scm.common.internal.rest.dto;

import com.ibm.team.scm.common.IWorkspace;

public class WorkspaceListItemDTO {
	private IWorkspace workspace;
	private boolean inTeamArea;

	public IWorkspace getWorkspace() {
		return workspace;
	}

	public void setWorkspace(IWorkspace workspace) {
		this.workspace = workspace;
	}

	public void setInTeamArea(boolean inTeamArea) {
		this.inTeamArea = inTeamArea;
	}
}
