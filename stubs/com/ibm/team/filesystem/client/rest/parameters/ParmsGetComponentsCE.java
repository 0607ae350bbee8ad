/* Stand-in for the outside filesystem client's ParmsGetComponentsCE: request for the changed components of a compare input. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsGetComponentsCE {
	public String inputId;
	public boolean incoming;
}
