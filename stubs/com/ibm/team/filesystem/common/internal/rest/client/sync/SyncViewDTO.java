/* Stand-in for the outside filesystem client's SyncViewDTO: a sync (pending changes) view: the workspaces it shows. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.ArrayList;
import java.util.List;

public class SyncViewDTO {
	private final List<WorkspaceSyncDTO> workspaces = new ArrayList<>();

	public List<WorkspaceSyncDTO> getWorkspaces() {
		return workspaces;
	}
}
