/* Stand-in for the outside filesystem client's ParmsWorkspace: plain request fields naming a workspace (repository URL + item id). */
package com.ibm.team.filesystem.client.rest.parameters;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

public class ParmsWorkspace {
	public String repositoryUrl;
	public String workspaceItemId;

	public ParmsWorkspace() {
	}

	public ParmsWorkspace(String repositoryUrl, String workspaceItemId) {
		this.repositoryUrl = repositoryUrl;
		this.workspaceItemId = workspaceItemId;
	}

	public ParmsWorkspace(IWorkspaceConnection connection) {
		this(connection.teamRepository().getRepositoryURI(),
				connection.getResolvedWorkspace().getItemId().getUuidValue());
	}

	/** A handle for the workspace item id. */
	public IWorkspaceHandle getWorkspaceHandle() {
		return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceItemId), null);
	}

	/** Opens a connection to the workspace in the repository at repositoryUrl. */
	public IWorkspaceConnection getWorkspaceConnection(IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryUrl);
		return SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(getWorkspaceHandle(), monitor);
	}
}
