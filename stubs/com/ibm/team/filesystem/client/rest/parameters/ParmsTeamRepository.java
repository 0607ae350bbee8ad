/* Stand-in for the outside filesystem client's ParmsTeamRepository: request naming a repository by URI. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsTeamRepository {
	public String repositoryUrl;
}
