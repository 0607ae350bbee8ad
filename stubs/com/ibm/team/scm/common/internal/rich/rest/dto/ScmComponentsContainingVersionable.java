/* Stand-in for the outside source-control library's rich REST data object for the components that contain one versionable: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.ArrayList;
import java.util.List;

public class ScmComponentsContainingVersionable {
	private final List<String> componentItemIds = new ArrayList<String>();
	private ScmVersionable versionable;

	public List<String> getComponentItemIds() {
		return componentItemIds;
	}

	public ScmVersionable getVersionable() {
		return versionable;
	}
}
