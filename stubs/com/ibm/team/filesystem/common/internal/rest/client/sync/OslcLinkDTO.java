/* Stand-in for the outside filesystem client's OslcLinkDTO: an OSLC link of a change set. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

public class OslcLinkDTO {
	private String targetUri;
	private String localDescription;
	private String resolvedDescription;

	public String getTargetUri() {
		return targetUri;
	}

	public String getLocalDescription() {
		return localDescription;
	}

	public String getResolvedDescription() {
		return resolvedDescription;
	}
}
