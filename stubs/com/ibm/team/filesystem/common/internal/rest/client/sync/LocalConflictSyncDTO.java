/* Stand-in for the outside filesystem client's LocalConflictSyncDTO: a conflict between a local change and the repository. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

public class LocalConflictSyncDTO {
	private String localPath;
	private String versionableItemId;
	private boolean deletionType;
	private boolean moveType;
	private boolean contentType;
	private boolean attributesType;

	public String getLocalPath() {
		return localPath;
	}

	public String getVersionableItemId() {
		return versionableItemId;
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
