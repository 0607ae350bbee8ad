/* Stand-in for the outside filesystem client's CEComponentSyncDTO: result of a compare for one component. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.ArrayList;
import java.util.List;

public class CEComponentSyncDTO {
	private final List<String> changeSets = new ArrayList<>();
	private final List<String> baselines = new ArrayList<>();

	public List<String> getChangeSets() {
		return changeSets;
	}

	public List<String> getBaselines() {
		return baselines;
	}
}
