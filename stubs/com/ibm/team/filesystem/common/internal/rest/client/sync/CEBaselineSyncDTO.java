/* Stand-in for the outside filesystem client's CEBaselineSyncDTO: result of a compare for one baseline. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.ArrayList;
import java.util.List;

public class CEBaselineSyncDTO {
	private final List<String> changeSets = new ArrayList<>();

	public List<String> getChangeSets() {
		return changeSets;
	}
}
