/* Stand-in for the outside filesystem client's ParmsGetChangedComponentCE: request for one changed component of a compare input. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsGetChangedComponentCE {
	public String inputId;
	public boolean incoming;
	public String componentItemId;
}
