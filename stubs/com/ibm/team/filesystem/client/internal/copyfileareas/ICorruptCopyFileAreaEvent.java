/* Stand-in for the outside filesystem client's ICorruptCopyFileAreaEvent: the corruption state of a copy file area. */
package com.ibm.team.filesystem.client.internal.copyfileareas;

public interface ICorruptCopyFileAreaEvent {

	boolean isCorrupt();
}
