/* Stand-in for the outside filesystem client's PathDTO: a path as segments. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import java.util.ArrayList;
import java.util.List;

public class PathDTO {
	private final List<String> segments = new ArrayList<>();

	public List<String> getSegments() {
		return segments;
	}
}
