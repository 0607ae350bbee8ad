/* Stand-in for the outside source-control library's rich REST data object for what one workspace operation did to one component: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing here sets a field, so getters give null and the lists start empty, unlike the library's
 * data object, which has setters.
 */
public class ScmComponentOperationDescription {
	private ScmComponent2 component;
	private String operation;
	private String sourceName;
	private String sourceWorkspaceItemId;
	private ScmBaseline backupBaseline;
	private ScmBaseline baseline;
	private final List<ScmBaseline> removedBaselines = new ArrayList<ScmBaseline>();
	private final List<ScmWorkspaceHistoryChangeSet> addedChangeSets = new ArrayList<ScmWorkspaceHistoryChangeSet>();
	private final List<ScmWorkspaceHistoryChangeSet> removedChangeSets = new ArrayList<ScmWorkspaceHistoryChangeSet>();

	public ScmComponent2 getComponent() {
		return component;
	}

	public String getOperation() {
		return operation;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getSourceWorkspaceItemId() {
		return sourceWorkspaceItemId;
	}

	public ScmBaseline getBackupBaseline() {
		return backupBaseline;
	}

	public ScmBaseline getBaseline() {
		return baseline;
	}

	public List<ScmBaseline> getRemovedBaselines() {
		return removedBaselines;
	}

	public List<ScmWorkspaceHistoryChangeSet> getAddedChangeSets() {
		return addedChangeSets;
	}

	public List<ScmWorkspaceHistoryChangeSet> getRemovedChangeSets() {
		return removedChangeSets;
	}
}
