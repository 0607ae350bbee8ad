/* Stand-in for the outside filesystem client's ICorruptCopyFileAreaListener: told when a copy file area's corruption state is known. */
package com.ibm.team.filesystem.client.internal.copyfileareas;

public interface ICorruptCopyFileAreaListener {

	void corrupt(ICorruptCopyFileAreaEvent event);
}
