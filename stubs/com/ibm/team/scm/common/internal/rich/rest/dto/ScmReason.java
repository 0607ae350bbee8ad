/* Stand-in for the outside source-control library's rich REST data object for why a change set was added to or removed from a workspace: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

public class ScmReason {
	private String label;
	private String location;

	public String getLabel() {
		return label;
	}

	public String getLocation() {
		return location;
	}
}
