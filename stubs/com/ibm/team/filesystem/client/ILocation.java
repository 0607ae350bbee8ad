/* Stand-in for the outside filesystem client's ILocation: an absolute location on the local file system. */
package com.ibm.team.filesystem.client;

public interface ILocation {

	/** Adapts to IPath, File or the location itself; null for anything else. */
	<T> T getAdapter(Class<T> adapter);

	boolean isPrefixOf(ILocation other);

	IRelativeLocation getLocationRelativeTo(ILocation base);

	String toOSString();

	/** The enclosing location, or null when there is none. */
	ILocation getParent();

	/** Whether the location has no segments at all. */
	boolean isEmpty();
}
