/* Stand-in for the outside filesystem client's MoveChangeDetailDTO: a move or rename change detail. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

public class MoveChangeDetailDTO extends ChangeDetailDTO {
	private String beforeName;
	private String afterName;
	private String beforeParentId;
	private String afterParentId;
	private String beforeParentPathHint;
	private String afterParentPathHint;
	private String incidentalDetails;

	public String getBeforeName() {
		return beforeName;
	}

	public String getAfterName() {
		return afterName;
	}

	public String getBeforeParentId() {
		return beforeParentId;
	}

	public String getAfterParentId() {
		return afterParentId;
	}

	public String getBeforeParentPathHint() {
		return beforeParentPathHint;
	}

	public String getAfterParentPathHint() {
		return afterParentPathHint;
	}

	public String getIncidentalDetails() {
		return incidentalDetails;
	}
}
