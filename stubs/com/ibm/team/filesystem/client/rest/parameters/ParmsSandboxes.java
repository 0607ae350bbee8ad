/* Stand-in for the outside filesystem client's ParmsSandboxes: request naming sandbox root paths to register or deregister. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsSandboxes {
	public String[] sandboxPaths;

	public ParmsSandboxes(String[] sandboxPaths) {
		this.sandboxPaths = sandboxPaths;
	}
}
