/* Stand-in for the outside source-control library's rich REST data object for a list of versionable paths: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.ArrayList;
import java.util.List;

public class ScmVersionablePathList {
	private final List<ScmVersionablePath> paths = new ArrayList<ScmVersionablePath>();

	public List<ScmVersionablePath> getPaths() {
		return paths;
	}

	public boolean isSetPaths() {
		return !paths.isEmpty();
	}
}
