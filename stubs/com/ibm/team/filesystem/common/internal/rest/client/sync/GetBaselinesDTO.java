/* Stand-in for the outside filesystem client's GetBaselinesDTO: baselines found in a repository or in a workspace's history. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import java.util.ArrayList;
import java.util.List;

public class GetBaselinesDTO {
	private final List<BaselineDTO> baselinesInRepository = new ArrayList<>();
	private final List<BaselineHistoryEntryDTO> baselineHistoryEntriesInWorkspace = new ArrayList<>();

	public List<BaselineDTO> getBaselinesInRepository() {
		return baselinesInRepository;
	}

	public List<BaselineHistoryEntryDTO> getBaselineHistoryEntriesInWorkspace() {
		return baselineHistoryEntriesInWorkspace;
	}
}
