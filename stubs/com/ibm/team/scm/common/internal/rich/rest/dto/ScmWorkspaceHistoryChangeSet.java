/* Stand-in for the outside source-control library's rich REST data object for a change set in a workspace history entry: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.ArrayList;
import java.util.List;

public class ScmWorkspaceHistoryChangeSet {
	private final List<ScmReason> reasons = new ArrayList<ScmReason>();
	private String comment;
	private String authorName;
	private long dateModified;
	private String itemId;
	private String parentBaselineId;

	public List<ScmReason> getReasons() {
		return reasons;
	}

	public String getComment() {
		return comment;
	}

	public String getAuthorName() {
		return authorName;
	}

	public long getDateModified() {
		return dateModified;
	}

	public String getItemId() {
		return itemId;
	}

	public String getParentBaselineId() {
		return parentBaselineId;
	}
}
