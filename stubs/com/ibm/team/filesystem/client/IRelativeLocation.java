/* Stand-in for the outside filesystem client's IRelativeLocation: a path relative to a sandbox root, '/' separated. */
package com.ibm.team.filesystem.client;

public interface IRelativeLocation {

	String segment(int index);

	IRelativeLocation removeFirstSegments(int count);
}
