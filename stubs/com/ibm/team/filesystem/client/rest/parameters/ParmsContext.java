/* Stand-in for the outside filesystem client's ParmsContext: plain request fields naming an item context (type, repository, item id). */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsContext {
	public String type;
	public String repositoryUrl;
	public String itemId;

	public ParmsContext() {
	}

	public ParmsContext(String type, String repositoryUrl, String itemId) {
		this.type = type;
		this.repositoryUrl = repositoryUrl;
		this.itemId = itemId;
	}
}
