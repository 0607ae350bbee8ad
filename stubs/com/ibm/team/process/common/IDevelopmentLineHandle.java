/* Stand-in for the outside process component's handle to a development line (a timeline). */
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IAuditableHandle;

public interface IDevelopmentLineHandle extends IAuditableHandle {
}
