/* Stand-in for the outside filesystem client's ChangeSyncDTO: one versionable change of a change set. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.ArrayList;
import java.util.List;

public class ChangeSyncDTO {
	private String versionableItemId;
	private String versionableItemType;
	private String pathHint;
	private String newPathHint;
	private String beforeStateId;
	private String afterStateId;
	private final List<String> mergeStates = new ArrayList<>();
	private boolean addType;
	private boolean deleteType;
	private boolean moveType;
	private boolean noopType;
	private boolean contentChange;
	private boolean propertyChange;
	private boolean potentialConflict;
	private boolean missingDetails;

	public String getVersionableItemId() {
		return versionableItemId;
	}

	public void setVersionableItemId(String versionableItemId) {
		this.versionableItemId = versionableItemId;
	}

	public String getVersionableItemType() {
		return versionableItemType;
	}

	public void setVersionableItemType(String versionableItemType) {
		this.versionableItemType = versionableItemType;
	}

	public String getPathHint() {
		return pathHint;
	}

	public void setPathHint(String pathHint) {
		this.pathHint = pathHint;
	}

	public String getNewPathHint() {
		return newPathHint;
	}

	public String getBeforeStateId() {
		return beforeStateId;
	}

	public void setBeforeStateId(String beforeStateId) {
		this.beforeStateId = beforeStateId;
	}

	public String getAfterStateId() {
		return afterStateId;
	}

	public void setAfterStateId(String afterStateId) {
		this.afterStateId = afterStateId;
	}

	public List<String> getMergeStates() {
		return mergeStates;
	}

	public boolean isAddType() {
		return addType;
	}

	public void setAddType(boolean addType) {
		this.addType = addType;
	}

	public boolean isDeleteType() {
		return deleteType;
	}

	public void setDeleteType(boolean deleteType) {
		this.deleteType = deleteType;
	}

	public boolean isMoveType() {
		return moveType;
	}

	public boolean isNoopType() {
		return noopType;
	}

	public boolean isContentChange() {
		return contentChange;
	}

	public void setContentChange(boolean contentChange) {
		this.contentChange = contentChange;
	}

	public boolean isPropertyChange() {
		return propertyChange;
	}

	public boolean isPotentialConflict() {
		return potentialConflict;
	}

	public void setPotentialConflict(boolean potentialConflict) {
		this.potentialConflict = potentialConflict;
	}

	public boolean isMissingDetails() {
		return missingDetails;
	}
}
