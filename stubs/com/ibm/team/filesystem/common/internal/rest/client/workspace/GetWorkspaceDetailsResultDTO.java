/* Stand-in for the outside filesystem client's GetWorkspaceDetailsResultDTO: the result of a workspace details request. */
package com.ibm.team.filesystem.common.internal.rest.client.workspace;

import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import java.util.ArrayList;
import java.util.List;

public class GetWorkspaceDetailsResultDTO {
	private final List<WorkspaceDetailsDTO> workspaceDetails = new ArrayList<>();
	private final List<GetWorkspaceDetailsErrorDTO> errors = new ArrayList<>();

	public List<WorkspaceDetailsDTO> getWorkspaceDetails() {
		return workspaceDetails;
	}

	public List<GetWorkspaceDetailsErrorDTO> getErrors() {
		return errors;
	}
}
