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

	public void setMaxNumberChangesShownInChangeSet(int maxNumberChangesShownInChangeSet) {
		this.maxNumberChangesShownInChangeSet = maxNumberChangesShownInChangeSet;
	}

	public boolean isShowAllBaselines() {
		return showAllBaselines;
	}

	public void setShowAllBaselines(boolean showAllBaselines) {
		this.showAllBaselines = showAllBaselines;
	}

	public boolean isResolveIncomingBaselines() {
		return resolveIncomingBaselines;
	}

	public void setResolveIncomingBaselines(boolean resolveIncomingBaselines) {
		this.resolveIncomingBaselines = resolveIncomingBaselines;
	}

	public boolean isResolveOutgoingBaselines() {
		return resolveOutgoingBaselines;
	}

	public void setResolveOutgoingBaselines(boolean resolveOutgoingBaselines) {
		this.resolveOutgoingBaselines = resolveOutgoingBaselines;
	}
}
