/* Stand-in for the outside filesystem client's IVerifyInSyncOperation: checks loaded shares against their workspaces. */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IVerifyInSyncOperation {

	void addToVerify(IWorkspaceConnection workspace) throws TeamRepositoryException;

	void run(IProgressMonitor monitor) throws TeamRepositoryException;
}
