/* Stand-in for the outside filesystem client's ParmsCompareCE: request that opens a compare between two contexts. */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsCompareCE {
	public ParmsContext context1;
	public ParmsContext context2;
	/** Optional component item id that limits the compare. */
	public String component;

	public ParmsCompareCE(ParmsContext context1, ParmsContext context2) {
		this.context1 = context1;
		this.context2 = context2;
	}
}
