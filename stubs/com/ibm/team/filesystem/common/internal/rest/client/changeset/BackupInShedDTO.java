/* Stand-in for the outside filesystem client's BackupInShedDTO: an item backed up in the shed. */
package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;

public class BackupInShedDTO {
	private ShareableDTO shareable;
	private String shedLocation;

	public ShareableDTO getShareable() {
		return shareable;
	}

	public String getShedLocation() {
		return shedLocation;
	}
}
