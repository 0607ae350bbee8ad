/* Stand-in for the outside process component's single finding of a process report. */
package com.ibm.team.process.common.advice;

public interface IReportInfo {

	String getIdentifier();

	String getDescription();
}
