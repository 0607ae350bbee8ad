/* Stand-in for the outside repository's ItemNotFoundException: thrown when an item does not exist (the data may hold the item handle). */
package com.ibm.team.repository.common;

public class ItemNotFoundException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ItemNotFoundException(String message) {
		super(message);
	}
}
