/* Stand-in for the outside filesystem client's TeamRepositoriesDTO: the repositories the client knows. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import java.util.ArrayList;
import java.util.List;

public class TeamRepositoriesDTO {
	private final List<TeamRepositoryDTO> repositories = new ArrayList<>();

	public List<TeamRepositoryDTO> getRepositories() {
		return repositories;
	}
}
