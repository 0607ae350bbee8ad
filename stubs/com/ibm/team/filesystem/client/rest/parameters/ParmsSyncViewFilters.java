/* Stand-in for the outside filesystem client's ParmsSyncViewFilters: plain request fields for the sync view filters. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsSyncViewFilters {
	public boolean allFlowTargets;
	public int maxNumberChangesShownInChangeSet;
	public boolean showAllBaselines;
	public boolean resolveIncomingBaselines;
	public boolean resolveOutgoingBaselines;
}
