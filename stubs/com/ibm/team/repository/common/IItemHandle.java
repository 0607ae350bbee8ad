/* Stand-in for the outside repository's item handle: a reference to an item (and optionally one of its states). */
package com.ibm.team.repository.common;

public interface IItemHandle {

	UUID getItemId();

	/** The state id, or null for a handle to the current state. */
	UUID getStateId();

	IItemType getItemType();

	/** True when the other handle refers to the same item (same item id). */
	boolean sameItemId(IItemHandle other);
}
