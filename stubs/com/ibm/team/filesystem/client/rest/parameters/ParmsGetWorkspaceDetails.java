/* Stand-in for the outside filesystem client's ParmsGetWorkspaceDetails: request for the details of several workspaces. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsGetWorkspaceDetails {
	public ParmsGetWorkspace[] workspaces;
}
