/* Stand-in for the outside filesystem client's RestBindingFailureException: the daemon could not listen on its port. */
package com.ibm.team.filesystem.client.restproxy.exceptions;

public class RestBindingFailureException extends RestTransportException {

	private static final long serialVersionUID = 1L;

	public RestBindingFailureException(String message, Throwable cause) {
		super(message, cause);
	}
}
