/* Stand-in for the outside repository's auditable handle: a handle to an item with a recorded history. */
package com.ibm.team.repository.common;

public interface IAuditableHandle extends IItemHandle {
}
