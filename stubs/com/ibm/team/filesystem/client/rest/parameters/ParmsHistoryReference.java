/* Stand-in for the outside filesystem client's ParmsHistoryReference: plain fields naming a workspace component state (workspace, component, state index). */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsHistoryReference {
	public String repositoryUrl;
	public String workspaceId;
	public String componentId;
	public long state;
}
