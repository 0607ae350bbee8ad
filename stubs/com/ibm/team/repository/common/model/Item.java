/* Stand-in for the outside repository's item model object: gives access to item properties by name. */
package com.ibm.team.repository.common.model;

public interface Item {

	/**
	 * Returns the value of the named property.
	 *
	 * @throws IllegalArgumentException if the item has no such property
	 */
	Object getPropertyValue(String propertyName);
}
