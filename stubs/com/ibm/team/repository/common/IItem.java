/* Stand-in for the outside repository's item: a fetched item state. */
package com.ibm.team.repository.common;

public interface IItem extends IItemHandle {
}
