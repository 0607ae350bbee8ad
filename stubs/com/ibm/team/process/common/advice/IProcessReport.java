/* Stand-in for the outside process component's report of process advice (a tree of reports). */
package com.ibm.team.process.common.advice;

public interface IProcessReport {

	String getName();

	String getDescription();

	/** Severity as an IStatus severity (e.g. 4 error, 2 warning). */
	int getSeverity();

	IReportInfo[] getInfos();

	IProcessReport[] getNestedReports();

	IOperationReport[] getOperationReports();
}
