/* Stand-in for the outside repository's base checked exception; may carry a data object and the
 * origin (e.g. the repository connection) it came from. */
package com.ibm.team.repository.common;

public class TeamRepositoryException extends Exception {

	private static final long serialVersionUID = 1L;

	private Object data;
	private Object origin;

	public TeamRepositoryException() {
		super();
	}

	public TeamRepositoryException(String message) {
		super(message);
	}

	public TeamRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}

	public TeamRepositoryException(Throwable cause) {
		super(cause);
	}

	/** Extra data attached to the failure (e.g. the handle of a missing item, or an IStatus), or null. */
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/** Where the failure came from (e.g. the repository connection), or null. */
	public Object getOrigin() {
		return origin;
	}

	public void setOrigin(Object origin) {
		this.origin = origin;
	}
}
