/* Stand-in for the outside source-control library's rich REST data object for the result of a search for versionables by name pattern: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.ArrayList;
import java.util.List;

public class ScmComponentFolderEntryReportList {
	private final List<ScmVersionablePath> entries = new ArrayList<ScmVersionablePath>();

	/** The versionables found, each with its path. */
	public List<ScmVersionablePath> getEntries() {
		return entries;
	}
}
