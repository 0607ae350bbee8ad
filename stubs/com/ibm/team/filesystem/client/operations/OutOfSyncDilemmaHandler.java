/* Stand-in for the outside filesystem client's OutOfSyncDilemmaHandler: told which shares are out of sync with their workspace. */
package com.ibm.team.filesystem.client.operations;

import java.util.Collection;

public class OutOfSyncDilemmaHandler {

	/** @return how to continue; 0 continues */
	public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
		return 0;
	}
}
