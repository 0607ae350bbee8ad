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

	public String getChangeSetComment() {
		return changeSetComment;
	}

	public String getComponentItemId() {
		return componentItemId;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public String getAuthorContributorItemId() {
		return authorContributorItemId;
	}

	public String getAuthorContributorName() {
		return authorContributorName;
	}

	public long getLastChangeDate() {
		return lastChangeDate;
	}

	public boolean isIsActive() {
		return isActive;
	}

	public boolean isLinkedToChangeSetInOtherDirection() {
		return linkedToChangeSetInOtherDirection;
	}

	public int getHiddenChanges() {
		return hiddenChanges;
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
}
