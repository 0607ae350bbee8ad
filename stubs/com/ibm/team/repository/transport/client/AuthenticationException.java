/* Stand-in for the outside repository transport's exception for failed authentication with a server. */
package com.ibm.team.repository.transport.client;

import com.ibm.team.repository.common.TeamRepositoryException;

public class AuthenticationException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}
}
