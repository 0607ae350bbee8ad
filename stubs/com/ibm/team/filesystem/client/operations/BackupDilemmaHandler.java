/* Stand-in for the outside filesystem client's BackupDilemmaHandler: decides about and records backups of local content. */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IShareable;

public class BackupDilemmaHandler {

	/** Whether content is backed up before it is overwritten. */
	public boolean backupEnabled() {
		return false;
	}

	/** Called after shareable was copied into the shed at shedLocation. */
	public void backedUpInShed(IShareable shareable, ILocation shedLocation) {
	}
}
