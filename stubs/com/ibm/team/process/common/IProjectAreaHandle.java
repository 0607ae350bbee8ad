/* Stand-in for the outside process component's handle to a project area. */
package com.ibm.team.process.common;

public interface IProjectAreaHandle extends IProcessAreaHandle {
}
