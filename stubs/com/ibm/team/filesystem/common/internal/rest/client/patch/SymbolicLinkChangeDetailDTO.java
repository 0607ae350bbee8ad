/* Stand-in for the outside filesystem client's SymbolicLinkChangeDetailDTO: a symbolic link change detail. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

public class SymbolicLinkChangeDetailDTO extends ChangeDetailDTO {
	private String beforeTarget;
	private String afterTarget;
	private boolean beforeDirectory;
	private boolean afterDirectory;

	public String getBeforeTarget() {
		return beforeTarget;
	}

	public String getAfterTarget() {
		return afterTarget;
	}

	public boolean isBeforeDirectory() {
		return beforeDirectory;
	}

	public boolean isAfterDirectory() {
		return afterDirectory;
	}
}
