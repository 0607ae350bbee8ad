/* Stand-in for the outside filesystem client's ParmsBaselineCustomAttributes: request for the custom attributes of a baseline. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsBaselineCustomAttributes {
	public ParmsBaseline baseline;
}
