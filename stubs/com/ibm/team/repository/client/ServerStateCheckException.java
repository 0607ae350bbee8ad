/* Stand-in for the outside repository client's exception for a server state that does not match the client. */
package com.ibm.team.repository.client;

import com.ibm.team.repository.common.TeamRepositoryException;

public class ServerStateCheckException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ServerStateCheckException(String message) {
		super(message);
	}
}
