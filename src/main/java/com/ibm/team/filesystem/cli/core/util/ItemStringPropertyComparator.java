/*
 * Orders items case-insensitively by the string value of a property named at construction,
 * treating a property the item rejects, or a null value, as an empty string.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.repository.common.model.Item;

import java.util.Comparator;

public class ItemStringPropertyComparator<T extends Item> implements Comparator<T>{

	final String propertyToSort;

	public ItemStringPropertyComparator(String prop) {
		propertyToSort = prop;
	}
	@Override
	public int compare(T o1, T o2) {
		String n1 = "";
        String n2 = "";
		try {
			n1 = (String) o1.getPropertyValue(propertyToSort);
		} catch (IllegalArgumentException e) {
			//just ignore
		}
		try {
			n2 = (String) o2.getPropertyValue(propertyToSort);
		} catch (IllegalArgumentException e) {
			//just ignore
		}
        return String.CASE_INSENSITIVE_ORDER.compare(n1 == null ? "" : n1, n2 == null ? "" : n2);
	}

}
