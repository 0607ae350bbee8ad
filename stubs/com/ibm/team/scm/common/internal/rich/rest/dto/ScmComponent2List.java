/* Stand-in for the outside source-control library's rich REST data object for a list of components: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.ArrayList;
import java.util.List;

public class ScmComponent2List {
	private final List<ScmComponent2> components = new ArrayList<ScmComponent2>();

	public List<ScmComponent2> getComponents() {
		return components;
	}
}
