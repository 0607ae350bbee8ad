/* Stand-in for the outside repository's contributor record item: groups the user ids of one person. */
package com.ibm.team.repository.common;

import java.util.List;

public interface IContributorRecord extends IItem, IAuditableHandle {

	IItemType ITEM_TYPE = new SimpleItemType("ContributorRecord", "com.ibm.team.repository", IContributorRecord.class); //$NON-NLS-1$ //$NON-NLS-2$

	/** The user ids of the record. */
	List<IContributorUserId> getUserIds();
}
