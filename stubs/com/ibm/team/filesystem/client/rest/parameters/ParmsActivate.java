/* Stand-in for the outside filesystem client's ParmsActivate: request that activates workspaces in the sync view. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsActivate {
	public ParmsWorkspace[] workspaces;

	public ParmsActivate(ParmsWorkspace[] workspaces) {
		this.workspaces = workspaces;
	}
}
