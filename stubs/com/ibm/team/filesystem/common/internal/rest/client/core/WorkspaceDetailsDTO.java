/* Stand-in for the outside filesystem client's WorkspaceDetailsDTO: the details of a workspace or stream. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import com.ibm.team.filesystem.common.internal.rest.client.locks.ContributorNameDTO;
import com.ibm.team.repository.common.IAuditableHandle;
import java.util.ArrayList;
import java.util.List;

public class WorkspaceDetailsDTO {
	private String itemId;
	private String name;
	private String description;
	private String repositoryId;
	private String repositoryURL;
	private boolean stream;
	private IAuditableHandle owner;
	private ContributorNameDTO lockedBy;
	private final List<WorkspaceComponentDTO> components = new ArrayList<>();
	private final List<ComponentHierarchyDTO> componentHierarchies = new ArrayList<>();
	private final List<WorkspaceFlowEntryDTO> flowEntries = new ArrayList<>();

	public String getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public String getRepositoryURL() {
		return repositoryURL;
	}

	public boolean isStream() {
		return stream;
	}

	public IAuditableHandle getOwner() {
		return owner;
	}

	public ContributorNameDTO getLockedBy() {
		return lockedBy;
	}

	public List<WorkspaceComponentDTO> getComponents() {
		return components;
	}

	public List<ComponentHierarchyDTO> getComponentHierarchies() {
		return componentHierarchies;
	}

	public List<WorkspaceFlowEntryDTO> getFlowEntries() {
		return flowEntries;
	}
}
