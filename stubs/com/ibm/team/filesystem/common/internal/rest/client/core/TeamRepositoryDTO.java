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

	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	public String getRepositoryURI() {
		return repositoryURI;
	}

	public void setRepositoryURI(String repositoryURI) {
		this.repositoryURI = repositoryURI;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContributorItemIdLoggedInContributor() {
		return contributorItemIdLoggedInContributor;
	}

	public void setContributorItemIdLoggedInContributor(String contributorItemIdLoggedInContributor) {
		this.contributorItemIdLoggedInContributor = contributorItemIdLoggedInContributor;
	}
}
