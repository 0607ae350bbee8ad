/* Stand-in for the outside filesystem client's BaselineSyncDTO: a baseline in a sync view and the change sets it brings. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.ArrayList;
import java.util.List;

public class BaselineSyncDTO {
	private int baselineId;
	private String baselineItemId;
	private String baselineName;
	private final List<ChangeSetSyncDTO> changeSets = new ArrayList<>();

	public int getBaselineId() {
		return baselineId;
	}

	public void setBaselineId(int baselineId) {
		this.baselineId = baselineId;
	}

	public String getBaselineItemId() {
		return baselineItemId;
	}

	public void setBaselineItemId(String baselineItemId) {
		this.baselineItemId = baselineItemId;
	}

	public String getBaselineName() {
		return baselineName;
	}

	public void setBaselineName(String baselineName) {
		this.baselineName = baselineName;
	}

	public List<ChangeSetSyncDTO> getChangeSets() {
		return changeSets;
	}
}
