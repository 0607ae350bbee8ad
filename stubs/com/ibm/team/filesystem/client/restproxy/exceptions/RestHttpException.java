/* Stand-in for the outside filesystem client's RestHttpException: the daemon answered a REST call with an HTTP error. */
package com.ibm.team.filesystem.client.restproxy.exceptions;

public class RestHttpException extends RestTransportException {

	private static final long serialVersionUID = 1L;

	private final int httpCode;

	public RestHttpException(int httpCode, String message) {
		super(message, null);
		this.httpCode = httpCode;
	}

	public int getHttpCode() {
		return httpCode;
	}
}
