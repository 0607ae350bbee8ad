/* Stand-in for the outside filesystem client's LocalChangeSyncDTO: an unresolved (not checked-in) local change. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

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
}
