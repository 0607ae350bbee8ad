/* Stand-in for the outside filesystem client's ParmsRegisteredSandboxes: request for the sandboxes registered with the daemon. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsRegisteredSandboxes {
	public boolean computeFully;

	public ParmsRegisteredSandboxes() {
	}

	public ParmsRegisteredSandboxes(boolean computeFully) {
		this.computeFully = computeFully;
	}
}
