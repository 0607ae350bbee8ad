/* Stand-in for the outside source-control library's rich REST data object for the result of running an item query: plain data. */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.ArrayList;
import java.util.List;

public class ScmItemQueryResult {
	private final List<ScmQueryItem> items = new ArrayList<ScmQueryItem>();

	public List<ScmQueryItem> getItems() {
		return items;
	}
}
