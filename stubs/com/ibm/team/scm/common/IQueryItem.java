/* Stand-in for the outside source-control library's saved query item. */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.SimpleItemType;

public interface IQueryItem {
	IItemType ITEM_TYPE = new SimpleItemType("QueryItem", "com.ibm.team.scm", IItemHandle.class);
}
