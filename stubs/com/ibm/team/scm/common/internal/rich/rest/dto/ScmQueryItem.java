/* Stand-in for the outside source-control library's rich REST data object for a saved query item: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

public class ScmQueryItem {
	private String name;
	private String itemId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
