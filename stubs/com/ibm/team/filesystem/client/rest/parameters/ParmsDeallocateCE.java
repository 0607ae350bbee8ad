/* Stand-in for the outside filesystem client's ParmsDeallocateCE: request that discards a compare input. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsDeallocateCE {
	public String inputId;

	public ParmsDeallocateCE(String inputId) {
		this.inputId = inputId;
	}
}
