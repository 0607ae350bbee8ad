/* Stand-in for the outside filesystem client's WorkspaceFlowEntryDTO: one flow target of a workspace. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

public class WorkspaceFlowEntryDTO {
	private String workspaceItemId;
	private String repositoryURL;
	private boolean currentIncomingFlow;
	private boolean currentOutgoingFlow;
	private boolean defaultIncomingFlow;
	private boolean defaultOutgoingFlow;

	public String getWorkspaceItemId() {
		return workspaceItemId;
	}

	public void setWorkspaceItemId(String workspaceItemId) {
		this.workspaceItemId = workspaceItemId;
	}

	public String getRepositoryURL() {
		return repositoryURL;
	}

	public void setRepositoryURL(String repositoryURL) {
		this.repositoryURL = repositoryURL;
	}

	public boolean isCurrentIncomingFlow() {
		return currentIncomingFlow;
	}

	public void setCurrentIncomingFlow(boolean currentIncomingFlow) {
		this.currentIncomingFlow = currentIncomingFlow;
	}

	public boolean isCurrentOutgoingFlow() {
		return currentOutgoingFlow;
	}

	public void setCurrentOutgoingFlow(boolean currentOutgoingFlow) {
		this.currentOutgoingFlow = currentOutgoingFlow;
	}

	public boolean isDefaultIncomingFlow() {
		return defaultIncomingFlow;
	}

	public void setDefaultIncomingFlow(boolean defaultIncomingFlow) {
		this.defaultIncomingFlow = defaultIncomingFlow;
	}

	public boolean isDefaultOutgoingFlow() {
		return defaultOutgoingFlow;
	}

	public void setDefaultOutgoingFlow(boolean defaultOutgoingFlow) {
		this.defaultOutgoingFlow = defaultOutgoingFlow;
	}
}
