/* Stand-in for the outside filesystem client's ParmsGetBaselineChangesCE: request for the change sets of one baseline of a compare input. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsGetBaselineChangesCE {
	public String inputId;
	public boolean incoming;
	public String baselineItemId;
}
