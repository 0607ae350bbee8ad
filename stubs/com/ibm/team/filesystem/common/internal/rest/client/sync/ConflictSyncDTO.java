/* Stand-in for the outside filesystem client's ConflictSyncDTO: an unresolved conflict in a sync view. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

public class ConflictSyncDTO {
	private String kind;
	private String pathHint;
	private String parentItemId;
	private String versionableItemId;
	private String versionableItemType;
	private String conflictTypeOutgoing;
	private String conflictTypeProposed;
	private boolean contentConflict;
	private boolean propertyConflict;

	public String getKind() {
		return kind;
	}

	public String getPathHint() {
		return pathHint;
	}

	public String getParentItemId() {
		return parentItemId;
	}

	public String getVersionableItemId() {
		return versionableItemId;
	}

	public String getVersionableItemType() {
		return versionableItemType;
	}

	public String getConflictTypeOutgoing() {
		return conflictTypeOutgoing;
	}

	public String getConflictTypeProposed() {
		return conflictTypeProposed;
	}

	public boolean isContentConflict() {
		return contentConflict;
	}

	public boolean isPropertyConflict() {
		return propertyConflict;
	}
}
