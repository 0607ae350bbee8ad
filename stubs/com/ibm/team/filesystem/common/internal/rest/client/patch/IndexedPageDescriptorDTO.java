/* Stand-in for the outside filesystem client's IndexedPageDescriptorDTO: the descriptor of a page of the
 * accept queue, holding what the request for that page needs (workspace, component, page and its size). */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

public class IndexedPageDescriptorDTO {
	private String repositoryUrl;
	private String workspaceItemId;
	private String componentItemId;
	private int page;
	private int pageSize;

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public void setRepositoryUrl(String repositoryUrl) {
		this.repositoryUrl = repositoryUrl;
	}

	public String getWorkspaceItemId() {
		return workspaceItemId;
	}

	public void setWorkspaceItemId(String workspaceItemId) {
		this.workspaceItemId = workspaceItemId;
	}

	public String getComponentItemId() {
		return componentItemId;
	}

	public void setComponentItemId(String componentItemId) {
		this.componentItemId = componentItemId;
	}

	/** The index of the page, the first being 0. */
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
