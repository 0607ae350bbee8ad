package com.ibm.team.filesystem.cli.core.util.datastructures;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

/**
 * ItemWrapper
 * 
 * A wrapper that allows IItems to be put into datasructures without worrying about
 * things like resolution states; wrappers compare by item id.
 * 
 * ItemMap stores its keys and values wrapped, and unwraps them
 * as they are extracted.
 */
class ItemWrapper<T extends IItemHandle> {

    /**
     * Anything that is not an item handle, including null, is returned unchanged.
     */
    public static Object wrap(Object o) {
        if (o instanceof IItemHandle) {
            return new ItemWrapper<IItemHandle>((IItemHandle) o);
        }
        return o;
    }

    public static Object unwrap(Object o) {
        if (o instanceof ItemWrapper) {
            return ((ItemWrapper<?>) o).getItem();
        }
        return o;
    }

    final UUID uuid;
    final T item;

    ItemWrapper(T item) {
        // The id is read once here, so hashCode stays stable while the wrapper sits in a map.
        uuid = item.getItemId();
        this.item = item;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ItemWrapper<?>) {
            final ItemWrapper<?> other = (ItemWrapper<?>) o;
            return uuid.equals(other.uuid);
        }

        // Comparing with anything other than an ItemWrapper, null included, returns false.
        return false;
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    public T getItem() {
        return item;
    }

}
