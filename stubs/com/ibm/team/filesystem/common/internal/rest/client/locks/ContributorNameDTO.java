/* Stand-in for the outside filesystem client's ContributorNameDTO: a contributor by item id and name (e.g. a lock owner). */
package com.ibm.team.filesystem.common.internal.rest.client.locks;

public class ContributorNameDTO {
	private String contributorItemId;
	private String name;

	public String getContributorItemId() {
		return contributorItemId;
	}

	public String getName() {
		return name;
	}
}
