/* Stand-in for the outside source-control library's rich REST data object for the version identifiers of one versionable state: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

public class ScmVersionableIdentifier {
	private String stateId;
	private String shortVersionId;
	private String longVersionId;

	public ScmVersionableIdentifier() {
	}

	public ScmVersionableIdentifier(String stateId, String shortVersionId, String longVersionId) {
		this.stateId = stateId;
		this.shortVersionId = shortVersionId;
		this.longVersionId = longVersionId;
	}

	public String getStateId() {
		return stateId;
	}

	public String getShortVersionId() {
		return shortVersionId;
	}

	public String getLongVersionId() {
		return longVersionId;
	}
}
