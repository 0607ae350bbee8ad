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

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	public String getRepositoryURL() {
		return repositoryURL;
	}

	public void setRepositoryURL(String repositoryURL) {
		this.repositoryURL = repositoryURL;
	}

	public boolean isStream() {
		return stream;
	}

	public void setStream(boolean stream) {
		this.stream = stream;
	}

	public IAuditableHandle getOwner() {
		return owner;
	}

	public void setOwner(IAuditableHandle owner) {
		this.owner = owner;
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
