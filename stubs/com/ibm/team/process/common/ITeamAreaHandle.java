/* Stand-in for the outside process component's handle to a team area. */
package com.ibm.team.process.common;

public interface ITeamAreaHandle extends IProcessAreaHandle {
}
