/* Stand-in for the outside filesystem client's TeamRepositoryDTO: a repository the client knows and who is logged in to it. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

public class TeamRepositoryDTO {
	private String repositoryId;
	private String repositoryURI;
	private String userId;
	private String contributorItemIdLoggedInContributor;

	public String getRepositoryId() {
		return repositoryId;
	}

	public String getRepositoryURI() {
		return repositoryURI;
	}

	public String getUserId() {
		return userId;
	}

	public String getContributorItemIdLoggedInContributor() {
		return contributorItemIdLoggedInContributor;
	}
}
