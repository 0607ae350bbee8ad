/* Stand-in for the outside process client's lookup of access groups. */
package com.ibm.team.process.client;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

public interface IAccessGroupClientService {

	/** The access groups whose name matches. */
	IAccessGroup[] getAccessGroups(String name, IProgressMonitor monitor) throws TeamRepositoryException;

	IAccessGroup getAccessGroupForGroupContextId(UUID groupContextId, IProgressMonitor monitor)
			throws TeamRepositoryException;
}
