/* Stand-in for the outside filesystem client's WorkspaceCustomAttributesDTO: a workspace with its custom attributes. */
package com.ibm.team.filesystem.common.internal.rest.client.workspace;

import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import java.util.HashMap;
import java.util.Map;

public class WorkspaceCustomAttributesDTO {
	private WorkspaceDetailsDTO workspace;
	private final Map<String, String> customAttributes = new HashMap<>();

	public WorkspaceDetailsDTO getWorkspace() {
		return workspace;
	}

	public void setWorkspace(WorkspaceDetailsDTO workspace) {
		this.workspace = workspace;
	}

	public Map<String, String> getCustomAttributes() {
		return customAttributes;
	}
}
