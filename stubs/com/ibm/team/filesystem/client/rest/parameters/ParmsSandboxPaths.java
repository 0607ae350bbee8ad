/* Stand-in for the outside filesystem client's ParmsSandboxPaths: request that resolves file system paths to sandbox paths. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsSandboxPaths {
	public String[] pathsToResolve;
	public boolean includeNonRegisteredSandboxes;
}
