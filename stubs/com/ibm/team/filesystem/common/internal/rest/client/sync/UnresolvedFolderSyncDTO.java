/* Stand-in for the outside filesystem client's UnresolvedFolderSyncDTO: unresolved local changes and conflicts under one folder. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.ArrayList;
import java.util.List;

public class UnresolvedFolderSyncDTO {
	private final List<LocalChangeSyncDTO> localChanges = new ArrayList<>();
	private final List<ConflictSyncDTO> conflicts = new ArrayList<>();
	private final List<LocalConflictSyncDTO> localConflicts = new ArrayList<>();

	public List<LocalChangeSyncDTO> getLocalChanges() {
		return localChanges;
	}

	public List<ConflictSyncDTO> getConflicts() {
		return conflicts;
	}

	public List<LocalConflictSyncDTO> getLocalConflicts() {
		return localConflicts;
	}
}
