/* Stand-in for the outside filesystem client's ParmsGetChangeSets: request for change sets by item id. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsGetChangeSets {
	public String repositoryUrl;
	public String[] changeSetItemIds;
	public ParmsResolveChangeSet settings;
}
