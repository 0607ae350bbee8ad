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

	public String getRepositoryURL() {
		return repositoryURL;
	}

	public boolean isCurrentIncomingFlow() {
		return currentIncomingFlow;
	}

	public boolean isCurrentOutgoingFlow() {
		return currentOutgoingFlow;
	}

	public boolean isDefaultIncomingFlow() {
		return defaultIncomingFlow;
	}

	public boolean isDefaultOutgoingFlow() {
		return defaultOutgoingFlow;
	}
}
