/* Stand-in for the outside process component's report for one operation. */
package com.ibm.team.process.common.advice;

public interface IOperationReport extends IProcessReport {

	String getOperationId();

	IParticipantReport[] getParticipantReports();
}
