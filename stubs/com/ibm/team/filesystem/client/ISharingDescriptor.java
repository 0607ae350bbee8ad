/* Stand-in for the outside filesystem client's ISharingDescriptor: what a share is connected to. */
package com.ibm.team.filesystem.client;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.IComponentHandle;

public interface ISharingDescriptor {

	boolean associatedWithWorkspace();

	/** The workspace or stream the share belongs to. */
	IItemHandle getConnectionHandle();

	IComponentHandle getComponent();

	String getRepositoryUri();
}
