/* Stand-in for the outside filesystem client's CESyncDTO: result of a compare: the components that differ. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.ArrayList;
import java.util.List;

public class CESyncDTO {
	private final List<String> changedComponents = new ArrayList<>();

	public List<String> getChangedComponents() {
		return changedComponents;
	}
}
