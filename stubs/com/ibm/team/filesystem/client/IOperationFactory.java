/* Stand-in for the outside filesystem client's IOperationFactory: creates local file system operations. */
package com.ibm.team.filesystem.client;

import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;

public interface IOperationFactory {

	IOperationFactory instance = new IOperationFactory() {
		@Override
		public IVerifyInSyncOperation getVerifyInSyncOperation(OutOfSyncDilemmaHandler handler) {
			throw new UnsupportedOperationException("stand-in: IOperationFactory.getVerifyInSyncOperation");
		}
	};

	IVerifyInSyncOperation getVerifyInSyncOperation(OutOfSyncDilemmaHandler handler);
}
