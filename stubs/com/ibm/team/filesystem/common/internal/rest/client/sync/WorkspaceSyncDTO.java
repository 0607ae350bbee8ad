/* Stand-in for the outside filesystem client's WorkspaceSyncDTO: one workspace of a sync view with its flow targets and components. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import com.ibm.team.filesystem.common.internal.rest.client.locks.ContributorNameDTO;
import java.util.ArrayList;
import java.util.List;

public class WorkspaceSyncDTO {
	private final List<ComponentSyncDTO> components = new ArrayList<>();
	private String workspaceItemId;
	private String workspaceName;
	private String repositoryId;
	private String repositoryUrl;
	private boolean isStream;
	private String targetIncomingRepositoryId;
	private String targetIncomingRepositoryUrl;
	private String targetIncomingWorkspaceItemId;
	private String targetIncomingWorkspaceName;
	private String targetOutgoingRepositoryId;
	private String targetOutgoingRepositoryUrl;
	private String targetOutgoingWorkspaceItemId;
	private String targetOutgoingWorkspaceName;
	private ContributorNameDTO targetOutgoingWorkspaceLockedBy;
	private boolean setTargetOutgoingWorkspaceLockedBy;

	public List<ComponentSyncDTO> getComponents() {
		return components;
	}

	public String getWorkspaceItemId() {
		return workspaceItemId;
	}

	public String getWorkspaceName() {
		return workspaceName;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public boolean isIsStream() {
		return isStream;
	}

	public String getTargetIncomingRepositoryId() {
		return targetIncomingRepositoryId;
	}

	public String getTargetIncomingRepositoryUrl() {
		return targetIncomingRepositoryUrl;
	}

	public String getTargetIncomingWorkspaceItemId() {
		return targetIncomingWorkspaceItemId;
	}

	public String getTargetIncomingWorkspaceName() {
		return targetIncomingWorkspaceName;
	}

	public String getTargetOutgoingRepositoryId() {
		return targetOutgoingRepositoryId;
	}

	public String getTargetOutgoingRepositoryUrl() {
		return targetOutgoingRepositoryUrl;
	}

	public String getTargetOutgoingWorkspaceItemId() {
		return targetOutgoingWorkspaceItemId;
	}

	public String getTargetOutgoingWorkspaceName() {
		return targetOutgoingWorkspaceName;
	}

	public ContributorNameDTO getTargetOutgoingWorkspaceLockedBy() {
		return targetOutgoingWorkspaceLockedBy;
	}

	public boolean isSetTargetOutgoingWorkspaceLockedBy() {
		return setTargetOutgoingWorkspaceLockedBy;
	}
}
