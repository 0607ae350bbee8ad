/* Stand-in for the outside filesystem client's AcceptQueueDTO: one page of a component's accept (merge) queue. */
package com.ibm.team.filesystem.common.internal.rest.client.patch;

import java.util.ArrayList;
import java.util.List;

public class AcceptQueueDTO {
	private CurrentPatchDTO currentPatch;
	private final List<ChangeSetSourceDTO> acceptQueue = new ArrayList<>();
	private IndexedPageDescriptorDTO pageDescriptor;

	public CurrentPatchDTO getCurrentPatch() {
		return currentPatch;
	}

	public void setCurrentPatch(CurrentPatchDTO currentPatch) {
		this.currentPatch = currentPatch;
	}

	public List<ChangeSetSourceDTO> getAcceptQueue() {
		return acceptQueue;
	}

	public IndexedPageDescriptorDTO getPageDescriptor() {
		return pageDescriptor;
	}

	public void setPageDescriptor(IndexedPageDescriptorDTO pageDescriptor) {
		this.pageDescriptor = pageDescriptor;
	}
}
