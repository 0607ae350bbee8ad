/* Stand-in for the outside filesystem client's IShareOutOfSync: a share that is out of sync with its workspace. */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShare;

public interface IShareOutOfSync {

	IShare getShare();
}
