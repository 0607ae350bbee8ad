/* Stand-in for the outside filesystem client's ConflictSyncDTO: an unresolved conflict in a sync view. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

/**
 * Unlike the real DTO, which has a setter for each attribute, this stub has no setter for
 * parentItemId or propertyConflict, so getParentItemId gives null and isPropertyConflict gives
 * false.
 */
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

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getPathHint() {
		return pathHint;
	}

	public void setPathHint(String pathHint) {
		this.pathHint = pathHint;
	}

	public String getParentItemId() {
		return parentItemId;
	}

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

	public String getConflictTypeOutgoing() {
		return conflictTypeOutgoing;
	}

	public void setConflictTypeOutgoing(String conflictTypeOutgoing) {
		this.conflictTypeOutgoing = conflictTypeOutgoing;
	}

	public String getConflictTypeProposed() {
		return conflictTypeProposed;
	}

	public void setConflictTypeProposed(String conflictTypeProposed) {
		this.conflictTypeProposed = conflictTypeProposed;
	}

	public boolean isContentConflict() {
		return contentConflict;
	}

	public void setContentConflict(boolean contentConflict) {
		this.contentConflict = contentConflict;
	}

	public boolean isPropertyConflict() {
		return propertyConflict;
	}
}
