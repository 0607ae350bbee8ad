/* Stand-in for the outside filesystem client's ChangeFolderSyncDTO: the changes of a change set under one folder. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.ArrayList;
import java.util.List;

public class ChangeFolderSyncDTO {
	private final List<ChangeSyncDTO> changes = new ArrayList<>();

	public List<ChangeSyncDTO> getChanges() {
		return changes;
	}
}
