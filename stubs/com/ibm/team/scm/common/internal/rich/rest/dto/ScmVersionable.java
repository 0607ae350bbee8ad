/* Stand-in for the outside source-control library's rich REST data object for a versionable (file, folder or link): plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

public class ScmVersionable {
	private String itemId;
	private String stateId;
	private String itemType;
	private String name;

	public ScmVersionable() {
	}

	public ScmVersionable(String itemId, String stateId, String itemType, String name) {
		this.itemId = itemId;
		this.stateId = stateId;
		this.itemType = itemType;
		this.name = name;
	}

	public String getItemId() {
		return itemId;
	}

	public String getStateId() {
		return stateId;
	}

	public String getName() {
		return name;
	}
}
