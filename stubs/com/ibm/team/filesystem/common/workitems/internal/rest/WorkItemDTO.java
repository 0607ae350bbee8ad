/* Stand-in for the outside filesystem client's WorkItemDTO: a work item summary. */
package com.ibm.team.filesystem.common.workitems.internal.rest;

public class WorkItemDTO {
	private int id;
	private String itemId;
	private String summary;

	public int getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getSummary() {
		return summary;
	}
}
