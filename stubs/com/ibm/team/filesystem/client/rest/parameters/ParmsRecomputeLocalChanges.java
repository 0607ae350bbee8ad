/* Stand-in for the outside filesystem client's ParmsRecomputeLocalChanges: request that rescans local changes under a sandbox. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsRecomputeLocalChanges {
	public String sandboxPath;
	/** Paths relative to the sandbox root; left null to rescan the whole sandbox. */
	public String[] paths;
}
