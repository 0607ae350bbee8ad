/* Stand-in for the outside filesystem client's IFSDaemon: a running daemon as seen from a remote context. */
package com.ibm.team.filesystem.client.internal.utils;

public interface IFSDaemon {

	int getPort();
}
