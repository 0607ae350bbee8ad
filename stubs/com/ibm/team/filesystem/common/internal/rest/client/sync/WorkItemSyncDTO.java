/* Stand-in for the outside filesystem client's WorkItemSyncDTO: a work item linked to a change set. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

public class WorkItemSyncDTO {
	private String workItemItemId;
	private String label;

	public String getWorkItemItemId() {
		return workItemItemId;
	}

	public String getLabel() {
		return label;
	}
}
