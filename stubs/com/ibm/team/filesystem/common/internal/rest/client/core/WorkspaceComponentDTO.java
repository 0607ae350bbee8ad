/* Stand-in for the outside filesystem client's WorkspaceComponentDTO: a component in a workspace. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import com.ibm.team.filesystem.common.internal.rest.client.locks.ContributorNameDTO;
import com.ibm.team.repository.common.IAuditableHandle;

public class WorkspaceComponentDTO {
	private String itemId;
	private String name;
	private IAuditableHandle owner;
	private BaselineDTO baseline;
	private String currentChangeSetId;
	private ContributorNameDTO lockedBy;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IAuditableHandle getOwner() {
		return owner;
	}

	public void setOwner(IAuditableHandle owner) {
		this.owner = owner;
	}

	public BaselineDTO getBaseline() {
		return baseline;
	}

	public void setBaseline(BaselineDTO baseline) {
		this.baseline = baseline;
	}

	public String getCurrentChangeSetId() {
		return currentChangeSetId;
	}

	public void setCurrentChangeSetId(String currentChangeSetId) {
		this.currentChangeSetId = currentChangeSetId;
	}

	public ContributorNameDTO getLockedBy() {
		return lockedBy;
	}
}
