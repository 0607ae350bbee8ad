/* Stand-in for the outside repository's result of a permission-aware fetch: the items that could be read. */
package com.ibm.team.repository.common;

import java.util.List;

public interface IFetchResult {

	/** The fetched items (items that are missing or not readable are left out). */
	List<IItem> getRetrievedItems();
}
