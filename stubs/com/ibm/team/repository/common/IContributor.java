/* Stand-in for the outside repository's contributor (a user) item. */
package com.ibm.team.repository.common;

public interface IContributor extends IItem, IAuditableHandle {

	IItemType ITEM_TYPE = new SimpleItemType("Contributor", "com.ibm.team.repository", IContributor.class); //$NON-NLS-1$ //$NON-NLS-2$

	/** The display name. */
	String getName();

	/** The login user id. */
	String getUserId();

	/** The e-mail address, or null. */
	String getEmailAddress();
}
