/* Stand-in for the outside repository transport's unchecked failure of a service method call
 * (the cause holds the underlying problem). */
package com.ibm.team.repository.common.transport;

public class ServiceMethodInvocationError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceMethodInvocationError(String message, Throwable cause) {
		super(message, cause);
	}
}
