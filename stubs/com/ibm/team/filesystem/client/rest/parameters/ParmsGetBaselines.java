/* Stand-in for the outside filesystem client's ParmsGetBaselines: request for baselines, either a workspace's history or by id. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsGetBaselines {
	public String repositoryUrl;
	public String workspaceItemId;
	public String componentItemId;
	public String[] baselineItemIds;
	public int max;
}
