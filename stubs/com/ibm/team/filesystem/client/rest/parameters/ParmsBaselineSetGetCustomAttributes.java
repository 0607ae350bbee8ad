/* Stand-in for the outside filesystem client's ParmsBaselineSetGetCustomAttributes: request for the custom attributes of a snapshot. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsBaselineSetGetCustomAttributes {
	public ParmsBaselineSet baselineSet;
}
