/* Stand-in for the outside source-control library's typed item id: an item type plus a UUID, usable as a map key. */
package com.ibm.team.scm.common.internal.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * Names an item by its type and UUID: the constructor rejects a null for either, equals needs both
 * to match, while hashCode and toString use only the UUID.
 */
public final class ItemId<T> {
	private final IItemType itemType;
	private final UUID itemId;

	public ItemId(IItemType itemType, UUID itemId) {
		if (itemType == null || itemId == null) {
			throw new IllegalArgumentException("item type and item id are required");
		}
		this.itemType = itemType;
		this.itemId = itemId;
	}

	public static <T> ItemId<T> create(IItemHandle handle) {
		return new ItemId<T>(handle.getItemType(), handle.getItemId());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ItemId)) {
			return false;
		}
		ItemId<?> other = (ItemId<?>) obj;
		return itemId.equals(other.itemId) && itemType.equals(other.itemType);
	}

	@Override
	public int hashCode() {
		return itemId.hashCode();
	}

	@Override
	public String toString() {
		return itemId.getUuidValue();
	}
}
