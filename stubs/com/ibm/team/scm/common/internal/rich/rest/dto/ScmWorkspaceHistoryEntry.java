/* Stand-in for the outside source-control library's rich REST data object for one entry of a workspace history: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.ArrayList;
import java.util.List;

public class ScmWorkspaceHistoryEntry {
	private int affectedComponentCount;
	private ScmContributor contributor;
	private long date;
	private final List<String> details = new ArrayList<String>();
	private String operation;
	private String workspaceComponentStateId;
	private ScmWorkspaceOperationDescription description;

	public int getAffectedComponentCount() {
		return affectedComponentCount;
	}

	public ScmContributor getContributor() {
		return contributor;
	}

	public long getDate() {
		return date;
	}

	public List<String> getDetails() {
		return details;
	}

	public String getOperation() {
		return operation;
	}

	public String getWorkspaceComponentStateId() {
		return workspaceComponentStateId;
	}

	public ScmWorkspaceOperationDescription getDescription() {
		return description;
	}
}
