/* Stand-in for the outside filesystem client's FindShareableDTO: the shareables found for one lookup entry. */
package com.ibm.team.filesystem.common.internal.rest.client.resource;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import java.util.ArrayList;
import java.util.List;

public class FindShareableDTO {
	private final List<ShareableDTO> shareables = new ArrayList<>();

	public List<ShareableDTO> getShareables() {
		return shareables;
	}
}
