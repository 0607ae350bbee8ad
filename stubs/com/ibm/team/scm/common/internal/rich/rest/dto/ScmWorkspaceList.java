/* Stand-in for the outside source-control library's rich REST data object for a list of workspace search results: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.ArrayList;
import java.util.List;

public class ScmWorkspaceList {
	private final List<ScmWorkspace> workspaces = new ArrayList<ScmWorkspace>();

	public List<ScmWorkspace> getWorkspaces() {
		return workspaces;
	}
}
