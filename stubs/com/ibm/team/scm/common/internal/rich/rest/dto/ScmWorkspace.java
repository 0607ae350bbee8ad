/* Stand-in for the outside source-control library's rich REST data object for a workspace search result: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.Date;

public class ScmWorkspace {
	private Date dateModified;
	private String itemId;

	public ScmWorkspace() {
	}

	public ScmWorkspace(Date dateModified, String itemId) {
		this.dateModified = dateModified;
		this.itemId = itemId;
	}

	public Date getDateModified() {
		return dateModified;
	}

	public String getItemId() {
		return itemId;
	}
}
