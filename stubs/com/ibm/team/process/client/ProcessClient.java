/* Stand-in for the outside process client's entry point. The stand-in advice manager collects no reports. */
package com.ibm.team.process.client;

import com.ibm.team.process.common.advice.IOperationReport;

public final class ProcessClient {

	private static final IOperationAdviceManager ADVICE_MANAGER = new IOperationAdviceManager() {
		@Override
		public IOperationReport[] getReports() {
			return new IOperationReport[0];
		}
	};

	private ProcessClient() {
	}

	public static IOperationAdviceManager getOperationAdviceManager() {
		return ADVICE_MANAGER;
	}
}
