/* Stand-in for the outside filesystem client's ConfigurationWithUncheckedInChangesDTO: a configuration and its count of unchecked-in changes. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

public class ConfigurationWithUncheckedInChangesDTO {
	private int changeCount;

	public int getChangeCount() {
		return changeCount;
	}
}
