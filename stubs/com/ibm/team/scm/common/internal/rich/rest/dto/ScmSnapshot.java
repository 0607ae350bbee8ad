/* Stand-in for the outside source-control library's rich REST data object for a snapshot (baseline set): plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

public class ScmSnapshot {
	private String name;
	private String itemId;

	public String getName() {
		return name;
	}

	public String getItemId() {
		return itemId;
	}
}
