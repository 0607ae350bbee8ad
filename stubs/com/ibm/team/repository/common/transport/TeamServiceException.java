/* Stand-in for the outside repository transport's exception for a failure reported by a server service. */
package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.TeamRepositoryException;

public class TeamServiceException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public TeamServiceException(String message) {
		super(message);
	}
}
