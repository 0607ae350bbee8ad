/* Stand-in for the outside repository client's registry of repository connections. */
package com.ibm.team.repository.client;

public interface ITeamRepositoryService {

	/** Returns the shared connection for the URI, creating it if needed. */
	ITeamRepository getTeamRepository(String repositoryURI);

	/** Returns the shared connection for the URI, creating it if needed, using the given flags. */
	ITeamRepository getTeamRepository(String repositoryURI, int flags);

	/** All known connections. */
	ITeamRepository[] getTeamRepositories();
}
