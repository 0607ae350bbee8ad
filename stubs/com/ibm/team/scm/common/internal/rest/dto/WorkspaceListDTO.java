/* Stand-in for the outside source-control library's workspace list data object. */
package com.ibm.team.scm.common.internal.rest.dto;

import java.util.ArrayList;
import java.util.List;

public class WorkspaceListDTO {
	private final List<WorkspaceListItemDTO> items = new ArrayList<WorkspaceListItemDTO>();

	public List<WorkspaceListItemDTO> getItems() {
		return items;
	}
}
