/* Stand-in for the outside filesystem client's ExecuteBitChangeDetailDTO: an executable-bit change detail. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

public class ExecuteBitChangeDetailDTO extends ChangeDetailDTO {
	private boolean executable;

	public boolean isExecutable() {
		return executable;
	}
}
