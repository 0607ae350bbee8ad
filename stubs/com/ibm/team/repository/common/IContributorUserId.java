/* Stand-in for the outside repository's contributor user id entry of a contributor record. */
package com.ibm.team.repository.common;

public interface IContributorUserId {

	String getUserId();
}
