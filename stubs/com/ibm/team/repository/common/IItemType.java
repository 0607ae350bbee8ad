/* Stand-in for the outside repository's item type: names a kind of item and creates handles for it. */
package com.ibm.team.repository.common;

public interface IItemType {

	String getName();

	String getNamespaceURI();

	/** Creates a handle of this type; a null stateId means the current state. */
	IItemHandle createItemHandle(UUID itemId, UUID stateId);

	/**
	 * Creates a handle of this type for the given origin (the repository connection the handle
	 * belongs to); a null stateId means the current state.
	 */
	IItemHandle createItemHandle(Object origin, UUID itemId, UUID stateId);
}
