/* Stand-in for the outside filesystem client's SyncViewFiltersDTO: the filter settings of the sync view. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

public class SyncViewFiltersDTO {
	private int maxNumberChangesShownInChangeSet;
	private boolean showAllBaselines;
	private boolean resolveIncomingBaselines;
	private boolean resolveOutgoingBaselines;

	public int getMaxNumberChangesShownInChangeSet() {
		return maxNumberChangesShownInChangeSet;
	}

	public boolean isShowAllBaselines() {
		return showAllBaselines;
	}

	public boolean isResolveIncomingBaselines() {
		return resolveIncomingBaselines;
	}

	public boolean isResolveOutgoingBaselines() {
		return resolveOutgoingBaselines;
	}
}
