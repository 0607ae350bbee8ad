/* Stand-in for the outside filesystem client's LocalChangeSyncDTO: an unresolved (not checked-in) local change. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

/**
 * Unlike the real DTO, which has a setter for each attribute, this stub has no setter for moveType
 * or attributesType, so isMoveType and isAttributesType always give false.
 */
public class LocalChangeSyncDTO {
	private String path;
	private String originalPath;
	private String targetVersionableItemId;
	private String targetVersionableStateId;
	private boolean additionType;
	private boolean deletionType;
	private boolean moveType;
	private boolean contentType;
	private boolean attributesType;

	public String getPath() {
		return path;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public String getTargetVersionableItemId() {
		return targetVersionableItemId;
	}

	public String getTargetVersionableStateId() {
		return targetVersionableStateId;
	}

	public boolean isAdditionType() {
		return additionType;
	}

	public boolean isDeletionType() {
		return deletionType;
	}

	public boolean isMoveType() {
		return moveType;
	}

	public boolean isContentType() {
		return contentType;
	}

	public boolean isAttributesType() {
		return attributesType;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public void setTargetVersionableItemId(String targetVersionableItemId) {
		this.targetVersionableItemId = targetVersionableItemId;
	}

	public void setTargetVersionableStateId(String targetVersionableStateId) {
		this.targetVersionableStateId = targetVersionableStateId;
	}

	public void setAdditionType(boolean additionType) {
		this.additionType = additionType;
	}

	public void setDeletionType(boolean deletionType) {
		this.deletionType = deletionType;
	}

	public void setContentType(boolean contentType) {
		this.contentType = contentType;
	}
}
