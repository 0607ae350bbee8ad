/* Stand-in for the outside filesystem client's ParmsBaselineSet: plain request fields naming a snapshot (baseline set). */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsBaselineSet {
	public String repositoryUrl;
	public String baselineSetItemId;
}
