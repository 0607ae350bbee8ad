/* Stand-in for the outside filesystem client's ParmsGuessRepositoryURI: request that guesses a repository URI from its id. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsGuessRepositoryURI {
	public String repositoryId;
}
