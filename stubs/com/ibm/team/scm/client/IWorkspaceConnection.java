/* Stand-in for the outside source-control client's connection to one workspace or stream. */
package com.ibm.team.scm.client;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

public interface IWorkspaceConnection extends IConnection {
	String getName();

	IWorkspace getResolvedWorkspace();

	IFlowTable getFlowTable();

	IWorkspaceHandle getProcessFlowTarget();

	List<IChangeSetHandle> activeChangeSets();

	IChangeHistorySyncReport compareTo(IConnection other, int flags,
			Collection<? extends IComponentHandle> excludedComponents, IProgressMonitor monitor)
			throws TeamRepositoryException;
}
