/* Stand-in for the outside filesystem client's FindShareablesDTO: the results of a shareable lookup. */
package com.ibm.team.filesystem.common.internal.rest.client.resource;

import java.util.ArrayList;
import java.util.List;

public class FindShareablesDTO {
	private final List<FindShareableDTO> results = new ArrayList<>();

	public List<FindShareableDTO> getResults() {
		return results;
	}
}
