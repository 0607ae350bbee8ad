/* Stand-in for the outside filesystem client's ChangeSetSyncDTO: a change set in a sync view with its changes and links. */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import java.util.ArrayList;
import java.util.List;

public class ChangeSetSyncDTO {
	private String changeSetItemId;
	private String changeSetComment;
	private String componentItemId;
	private String componentName;
	private String repositoryUrl;
	private String authorContributorItemId;
	private String authorContributorName;
	private long lastChangeDate;
	private boolean isActive;
	private boolean linkedToChangeSetInOtherDirection;
	private int hiddenChanges;
	private int inaccessibleChanges;
	private final List<ChangeFolderSyncDTO> changes = new ArrayList<>();
	private final List<WorkItemSyncDTO> workItems = new ArrayList<>();
	private final List<OslcLinkDTO> oslcLinks = new ArrayList<>();
	private final List<String> plannedFor = new ArrayList<>();
	private ChangeSetSourceDTO originalSource;

	public String getChangeSetItemId() {
		return changeSetItemId;
	}

	public void setChangeSetItemId(String changeSetItemId) {
		this.changeSetItemId = changeSetItemId;
	}

	public String getChangeSetComment() {
		return changeSetComment;
	}

	public void setChangeSetComment(String changeSetComment) {
		this.changeSetComment = changeSetComment;
	}

	public String getComponentItemId() {
		return componentItemId;
	}

	public void setComponentItemId(String componentItemId) {
		this.componentItemId = componentItemId;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public void setRepositoryUrl(String repositoryUrl) {
		this.repositoryUrl = repositoryUrl;
	}

	public String getAuthorContributorItemId() {
		return authorContributorItemId;
	}

	public void setAuthorContributorItemId(String authorContributorItemId) {
		this.authorContributorItemId = authorContributorItemId;
	}

	public String getAuthorContributorName() {
		return authorContributorName;
	}

	public void setAuthorContributorName(String authorContributorName) {
		this.authorContributorName = authorContributorName;
	}

	public long getLastChangeDate() {
		return lastChangeDate;
	}

	public void setLastChangeDate(long lastChangeDate) {
		this.lastChangeDate = lastChangeDate;
	}

	public boolean isIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isLinkedToChangeSetInOtherDirection() {
		return linkedToChangeSetInOtherDirection;
	}

	public int getHiddenChanges() {
		return hiddenChanges;
	}

	public void setHiddenChanges(int hiddenChanges) {
		this.hiddenChanges = hiddenChanges;
	}

	public int getInaccessibleChanges() {
		return inaccessibleChanges;
	}

	public List<ChangeFolderSyncDTO> getChanges() {
		return changes;
	}

	public List<WorkItemSyncDTO> getWorkItems() {
		return workItems;
	}

	public List<OslcLinkDTO> getOslcLinks() {
		return oslcLinks;
	}

	public List<String> getPlannedFor() {
		return plannedFor;
	}

	public ChangeSetSourceDTO getOriginalSource() {
		return originalSource;
	}

	public void setOriginalSource(ChangeSetSourceDTO originalSource) {
		this.originalSource = originalSource;
	}
}
