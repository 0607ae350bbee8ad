/* Stand-in for the outside repository's PermissionNotGrantedException: thrown when the process denied a permission for an operation. */
package com.ibm.team.repository.common;

public class PermissionNotGrantedException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public PermissionNotGrantedException(String message) {
		super(message);
	}
}
