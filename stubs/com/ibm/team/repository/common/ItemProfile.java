/* Stand-in for the outside repository's item profile: which properties of an item type to fetch. */
package com.ibm.team.repository.common;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ItemProfile<T extends IItemHandle> {

	private final IItemType itemType;
	private final Set<String> properties;

	public ItemProfile(IItemType itemType, Collection<String> properties) {
		this.itemType = itemType;
		this.properties = Collections.unmodifiableSet(new LinkedHashSet<String>(properties));
	}
}
