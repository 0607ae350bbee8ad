/* Stand-in for the outside filesystem client's ParmsBaseline: plain request fields naming a baseline. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsBaseline {
	public String repositoryUrl;
	public String baselineItemId;
}
