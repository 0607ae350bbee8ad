/* Stand-in for the outside filesystem client's BaselineDTO: a baseline. */
package com.ibm.team.filesystem.common.internal.rest.client.core;

public class BaselineDTO {
	private int id;
	private String itemId;
	private String name;
	private String comment;
	private String componentItemId;
	private String componentName;
	private String repositoryURL;
	private long creationDate;
	private String creatorContributorName;
	private BaselineHierarchyDTO hierarchy;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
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

	public String getRepositoryURL() {
		return repositoryURL;
	}

	public void setRepositoryURL(String repositoryURL) {
		this.repositoryURL = repositoryURL;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public String getCreatorContributorName() {
		return creatorContributorName;
	}

	public void setCreatorContributorName(String creatorContributorName) {
		this.creatorContributorName = creatorContributorName;
	}

	public BaselineHierarchyDTO getHierarchy() {
		return hierarchy;
	}
}
