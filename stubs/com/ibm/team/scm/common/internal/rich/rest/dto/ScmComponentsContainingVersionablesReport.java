/* Stand-in for the outside source-control library's rich REST data object for the components that contain a set of versionables: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.ArrayList;
import java.util.List;

public class ScmComponentsContainingVersionablesReport {
	private final List<ScmComponent2> components = new ArrayList<ScmComponent2>();
	private final List<ScmComponentsContainingVersionable> versionableReports = new ArrayList<ScmComponentsContainingVersionable>();

	public List<ScmComponent2> getComponents() {
		return components;
	}

	public List<ScmComponentsContainingVersionable> getVersionableReports() {
		return versionableReports;
	}
}
