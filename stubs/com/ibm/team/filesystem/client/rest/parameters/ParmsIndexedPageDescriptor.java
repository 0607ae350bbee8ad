/* Stand-in for the outside filesystem client's ParmsIndexedPageDescriptor: which page of a component's accept queue to fetch. */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.common.internal.rest.client.patch.IndexedPageDescriptorDTO;

public class ParmsIndexedPageDescriptor {
	public ParmsWorkspace workspace;
	public String componentId;
	public int pageSize;

	public ParmsIndexedPageDescriptor(ParmsWorkspace workspace, String componentId, int pageSize) {
		this.workspace = workspace;
		this.componentId = componentId;
		this.pageSize = pageSize;
	}

	/**
	 * Request for the page a returned descriptor points at. The stand-in descriptor DTO carries no
	 * fields yet, so nothing is copied from it.
	 */
	public ParmsIndexedPageDescriptor(IndexedPageDescriptorDTO pageDescriptor) {
	}
}
