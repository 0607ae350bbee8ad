/* Stand-in for the outside filesystem client's IOperationFactory: creates local file system operations.
 * Its in-sync check compares the states that the registered sandboxes loaded for the workspaces it is
 * given with their current states in the repository model, and tells the handler the shares that
 * differ (SandboxRestCalls.outOfSync). */
package com.ibm.team.filesystem.client;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.filesystem.client.internal.rest.SandboxRestCalls;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.repository.client.internal.RepositoryModel;
import com.ibm.team.scm.client.IWorkspaceConnection;

public interface IOperationFactory {

	IOperationFactory instance = new IOperationFactory() {
		@Override
		public IVerifyInSyncOperation getVerifyInSyncOperation(OutOfSyncDilemmaHandler handler) {
			List<IWorkspaceConnection> workspaces = new ArrayList<IWorkspaceConnection>();
			return new IVerifyInSyncOperation() {
				@Override
				public void addToVerify(IWorkspaceConnection workspace) {
					workspaces.add(workspace);
				}

				@Override
				public void run(IProgressMonitor monitor) throws FileSystemException {
					List<IShareOutOfSync> outOfSync = new ArrayList<IShareOutOfSync>();
					for (IWorkspaceConnection ws : workspaces) {
						RepositoryModel model = RepositoryModel.forUri(ws.teamRepository().getRepositoryURI());
						for (IShare share : SandboxRestCalls.outOfSync(model, (RepositoryModel.Workspace) model.item(ws.getContextHandle().getItemId()))) {
							outOfSync.add(() -> share);
						}
					}
					if (!outOfSync.isEmpty()) {
						handler.outOfSync(outOfSync);
					}
				}
			};
		}
	};

	IVerifyInSyncOperation getVerifyInSyncOperation(OutOfSyncDilemmaHandler handler);
}
