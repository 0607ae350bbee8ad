/* Stand-in for the outside source-control library's rich REST data object for a component: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

public class ScmComponent2 {
	private String name;
	private String itemId;

	public ScmComponent2() {
	}

	public ScmComponent2(String name, String itemId) {
		this.name = name;
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public String getItemId() {
		return itemId;
	}
}
