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

	public String getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public String getComponentItemId() {
		return componentItemId;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getRepositoryURL() {
		return repositoryURL;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public String getCreatorContributorName() {
		return creatorContributorName;
	}

	public BaselineHierarchyDTO getHierarchy() {
		return hierarchy;
	}
}
