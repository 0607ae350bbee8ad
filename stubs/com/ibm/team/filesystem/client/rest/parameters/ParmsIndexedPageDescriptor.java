/* Stand-in for the outside filesystem client's ParmsIndexedPageDescriptor: which page of a component's accept queue to fetch. */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.common.internal.rest.client.patch.IndexedPageDescriptorDTO;

public class ParmsIndexedPageDescriptor {
	public ParmsWorkspace workspace;
	public String componentId;
	public int pageSize;
	/** The index of the page, the first being 0. */
	public int page;

	public ParmsIndexedPageDescriptor(ParmsWorkspace workspace, String componentId, int pageSize) {
		this.workspace = workspace;
		this.componentId = componentId;
		this.pageSize = pageSize;
	}

	/** Request for the page a returned descriptor points at. */
	public ParmsIndexedPageDescriptor(IndexedPageDescriptorDTO pageDescriptor) {
		this(new ParmsWorkspace(pageDescriptor.getRepositoryUrl(), pageDescriptor.getWorkspaceItemId()),
				pageDescriptor.getComponentItemId(), pageDescriptor.getPageSize());
		this.page = pageDescriptor.getPage();
	}
}
