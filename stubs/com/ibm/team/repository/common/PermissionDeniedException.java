/* Stand-in for the outside repository's PermissionDeniedException: thrown when the user may not read or change an item. */
package com.ibm.team.repository.common;

public class PermissionDeniedException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public PermissionDeniedException(String message) {
		super(message);
	}
}
