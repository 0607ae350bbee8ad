/* Stand-in for the outside filesystem client's SandboxPathsResultDTO: the shareables for a list of local paths. */
package com.ibm.team.filesystem.common.internal.rest.client.resource;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import java.util.ArrayList;
import java.util.List;

public class SandboxPathsResultDTO {
	private final List<ShareableDTO> paths = new ArrayList<>();

	public List<ShareableDTO> getPaths() {
		return paths;
	}
}
