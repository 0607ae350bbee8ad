/* Stand-in for the outside source-control library's rich REST data object for a contributor: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

public class ScmContributor {
	private String name;

	public String getName() {
		return name;
	}
}
