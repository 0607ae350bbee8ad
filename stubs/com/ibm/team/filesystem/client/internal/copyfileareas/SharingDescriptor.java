/* Part of the stand-in for the outside filesystem client's copy file areas: what a share is
 * connected to (the repository, the workspace or stream it came from, the component). */
package com.ibm.team.filesystem.client.internal.copyfileareas;

import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

public class SharingDescriptor implements ISharingDescriptor {

	private final CopyFileAreaMetadata.ShareRecord record;

	SharingDescriptor(CopyFileAreaMetadata.ShareRecord record) {
		this.record = record;
	}

	/** False for a share loaded from a stream. */
	@Override
	public boolean associatedWithWorkspace() {
		return !record.stream;
	}

	@Override
	public IItemHandle getConnectionHandle() {
		return IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(record.contextId), null);
	}

	@Override
	public IComponentHandle getComponent() {
		return (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(record.componentId), null);
	}

	@Override
	public String getRepositoryUri() {
		return record.repositoryUri;
	}
}
