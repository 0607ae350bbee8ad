/* Stand-in for the outside filesystem client's ResourceType: the kind of a local file system object. */
package com.ibm.team.filesystem.client;

public enum ResourceType {
	FILE,
	FOLDER,
	SYMBOLIC_LINK
}
