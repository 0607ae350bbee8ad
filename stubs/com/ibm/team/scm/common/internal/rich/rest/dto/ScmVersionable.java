/* Stand-in for the outside source-control library's rich REST data object for a versionable (file, folder or link): plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

public class ScmVersionable {
	private String itemId;

	public String getItemId() {
		return itemId;
	}
}
