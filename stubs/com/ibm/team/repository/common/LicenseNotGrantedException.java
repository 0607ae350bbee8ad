/* Stand-in for the outside repository's LicenseNotGrantedException: thrown when the user lacks the license an operation needs. */
package com.ibm.team.repository.common;

public class LicenseNotGrantedException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public LicenseNotGrantedException(String message) {
		super(message);
	}
}
