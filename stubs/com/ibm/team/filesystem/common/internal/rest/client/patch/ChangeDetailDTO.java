/* Stand-in for the outside filesystem client's ChangeDetailDTO: one detail of a versionable change of a patch. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

public class ChangeDetailDTO {
	private String id;
	private String kind;
	private boolean resolved;

	public String getId() {
		return id;
	}

	public String getKind() {
		return kind;
	}

	public boolean isResolved() {
		return resolved;
	}
}
