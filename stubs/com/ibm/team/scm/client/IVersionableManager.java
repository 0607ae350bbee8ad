/* Stand-in for the outside source-control client's fetcher of versionable states. */
package com.ibm.team.scm.client;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

public interface IVersionableManager {
	IVersionable fetchCompleteState(IVersionableHandle handle, IProgressMonitor monitor)
			throws TeamRepositoryException;

	List<IVersionable> fetchCompleteStates(List<? extends IVersionableHandle> handles, IProgressMonitor monitor)
			throws TeamRepositoryException;
}
