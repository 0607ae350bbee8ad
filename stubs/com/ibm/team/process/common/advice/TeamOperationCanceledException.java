/* Stand-in for the outside process component's exception for an operation stopped by process advice. */
package com.ibm.team.process.common.advice;

import com.ibm.team.repository.common.TeamRepositoryException;

public class TeamOperationCanceledException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	private final IProcessReport report;

	public TeamOperationCanceledException(String message, IProcessReport report) {
		super(message);
		this.report = report;
	}

	/** The report explaining why the operation was stopped. */
	public IProcessReport getReport() {
		return report;
	}
}
