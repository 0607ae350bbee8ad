/* Stand-in for the outside source-control client's per-repository manager of workspaces and searches. */
package com.ibm.team.scm.client;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IGenericQueryNode;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;

public interface IWorkspaceManager {
	IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle workspace, IProgressMonitor monitor)
			throws TeamRepositoryException;

	IVersionableManager versionableManager();

	List<IComponentHandle> findComponents(IComponentSearchCriteria criteria, int maxResults,
			IProgressMonitor monitor) throws TeamRepositoryException;

	List<IBaselineHandle> findBaselines(IBaselineSearchCriteria criteria, int maxResults,
			IProgressMonitor monitor) throws TeamRepositoryException;

	List<IItemHandle> findBaselineSets(IBaselineSetSearchCriteria criteria, int maxResults,
			IProgressMonitor monitor) throws TeamRepositoryException;

	IVersionable[] findVersionablesQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor)
			throws TeamRepositoryException;

	IWorkspaceHandle[] findWorkspacesQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor)
			throws TeamRepositoryException;

	IWorkspaceHandle[] findStreamsQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor)
			throws TeamRepositoryException;

	IBaseline[] findBaselinesQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor)
			throws TeamRepositoryException;

	IChangeSet[] findChangeSetsQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor)
			throws TeamRepositoryException;

	IBaselineSet[] findSnapshotsQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor)
			throws TeamRepositoryException;

	IComponent[] findComponentsQuery(IGenericQueryNode query, int maxResults, IProgressMonitor monitor)
			throws TeamRepositoryException;
}
