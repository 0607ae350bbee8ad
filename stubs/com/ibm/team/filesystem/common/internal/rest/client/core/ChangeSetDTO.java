/* Stand-in for the outside filesystem client's ChangeSetDTO: a change set reference. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

public class ChangeSetDTO {
	private String itemId;

	public String getItemId() {
		return itemId;
	}
}
