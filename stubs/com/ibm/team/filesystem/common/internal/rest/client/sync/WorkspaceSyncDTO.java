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

	public void setWorkspaceItemId(String workspaceItemId) {
		this.workspaceItemId = workspaceItemId;
	}

	public String getWorkspaceName() {
		return workspaceName;
	}

	public void setWorkspaceName(String workspaceName) {
		this.workspaceName = workspaceName;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public void setRepositoryUrl(String repositoryUrl) {
		this.repositoryUrl = repositoryUrl;
	}

	public boolean isIsStream() {
		return isStream;
	}

	public void setIsStream(boolean isStream) {
		this.isStream = isStream;
	}

	public String getTargetIncomingRepositoryId() {
		return targetIncomingRepositoryId;
	}

	public void setTargetIncomingRepositoryId(String targetIncomingRepositoryId) {
		this.targetIncomingRepositoryId = targetIncomingRepositoryId;
	}

	public String getTargetIncomingRepositoryUrl() {
		return targetIncomingRepositoryUrl;
	}

	public void setTargetIncomingRepositoryUrl(String targetIncomingRepositoryUrl) {
		this.targetIncomingRepositoryUrl = targetIncomingRepositoryUrl;
	}

	public String getTargetIncomingWorkspaceItemId() {
		return targetIncomingWorkspaceItemId;
	}

	public void setTargetIncomingWorkspaceItemId(String targetIncomingWorkspaceItemId) {
		this.targetIncomingWorkspaceItemId = targetIncomingWorkspaceItemId;
	}

	public String getTargetIncomingWorkspaceName() {
		return targetIncomingWorkspaceName;
	}

	public void setTargetIncomingWorkspaceName(String targetIncomingWorkspaceName) {
		this.targetIncomingWorkspaceName = targetIncomingWorkspaceName;
	}

	public String getTargetOutgoingRepositoryId() {
		return targetOutgoingRepositoryId;
	}

	public void setTargetOutgoingRepositoryId(String targetOutgoingRepositoryId) {
		this.targetOutgoingRepositoryId = targetOutgoingRepositoryId;
	}

	public String getTargetOutgoingRepositoryUrl() {
		return targetOutgoingRepositoryUrl;
	}

	public void setTargetOutgoingRepositoryUrl(String targetOutgoingRepositoryUrl) {
		this.targetOutgoingRepositoryUrl = targetOutgoingRepositoryUrl;
	}

	public String getTargetOutgoingWorkspaceItemId() {
		return targetOutgoingWorkspaceItemId;
	}

	public void setTargetOutgoingWorkspaceItemId(String targetOutgoingWorkspaceItemId) {
		this.targetOutgoingWorkspaceItemId = targetOutgoingWorkspaceItemId;
	}

	public String getTargetOutgoingWorkspaceName() {
		return targetOutgoingWorkspaceName;
	}

	public void setTargetOutgoingWorkspaceName(String targetOutgoingWorkspaceName) {
		this.targetOutgoingWorkspaceName = targetOutgoingWorkspaceName;
	}

	/**
	 * This stub has no setter for the lock owner, so this always gives null; the real DTO lets the
	 * locked-by contributor be set.
	 */
	public ContributorNameDTO getTargetOutgoingWorkspaceLockedBy() {
		return targetOutgoingWorkspaceLockedBy;
	}

	/**
	 * Here this reads a separate field that nothing assigns, so it always gives false; in the real
	 * DTO it reports whether the locked-by value has been set.
	 */
	public boolean isSetTargetOutgoingWorkspaceLockedBy() {
		return setTargetOutgoingWorkspaceLockedBy;
	}
}
