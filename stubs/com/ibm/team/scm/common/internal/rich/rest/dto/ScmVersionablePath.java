/* Stand-in for the outside source-control library's rich REST data object for the path of a versionable: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

public class ScmVersionablePath {
	private String path;
	private ScmVersionable versionable;

	public ScmVersionablePath() {
	}

	public ScmVersionablePath(String path, ScmVersionable versionable) {
		this.path = path;
		this.versionable = versionable;
	}

	public ScmVersionable getVersionable() {
		return versionable;
	}
}
