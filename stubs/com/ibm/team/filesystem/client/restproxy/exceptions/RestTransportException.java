/* Stand-in for the outside filesystem client's RestTransportException: a REST call to the daemon failed in transport. */
package com.ibm.team.filesystem.client.restproxy.exceptions;

import com.ibm.team.filesystem.client.FileSystemException;

public class RestTransportException extends FileSystemException {

	private static final long serialVersionUID = 1L;

	public RestTransportException(String message, Throwable cause) {
		super(message, cause);
	}
}
