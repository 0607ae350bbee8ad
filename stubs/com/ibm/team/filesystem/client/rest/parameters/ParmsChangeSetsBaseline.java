/* Stand-in for the outside filesystem client's ParmsChangeSetsBaseline: request for the change sets of a baseline between two workspaces. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsChangeSetsBaseline {
	public ParmsWorkspace activeWorkspace;
	public ParmsWorkspace targetWorkspace;
	public String componentItemId;
	public ParmsBaseline baseline;
}
