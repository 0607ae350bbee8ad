/* Stand-in for the outside work item client library. */
package com.ibm.team.workitem.client;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.ItemProfile;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;

public interface IWorkItemClient {

	/** The work item with the number, or null when there is none. */
	IWorkItem findWorkItemById(int id, ItemProfile<IWorkItem> profile, IProgressMonitor monitor)
			throws TeamRepositoryException;

	/** The deliverable of the project area with the name, or null when there is none. */
	IDeliverable findDeliverableByName(IProjectAreaHandle projectArea, String name, ItemProfile<IDeliverable> profile,
			IProgressMonitor monitor) throws TeamRepositoryException;
}
