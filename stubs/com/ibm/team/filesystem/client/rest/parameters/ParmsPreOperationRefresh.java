/* Stand-in for the outside filesystem client's ParmsPreOperationRefresh: refresh policy sent before an operation ("complete" or "none"). */
package com.ibm.team.filesystem.client.rest.parameters;

public class ParmsPreOperationRefresh {
	public String refreshMode;
}
