/* Stand-in for the outside filesystem client's relative location: a '/' separated path below a sandbox root. */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.IRelativeLocation;

import org.eclipse.core.runtime.IPath;

public class RelativeLocation implements IRelativeLocation {

	private final IPath path;

	public RelativeLocation(IPath relativePath) {
		this.path = relativePath.removeTrailingSeparator();
	}

	@Override
	public String segment(int index) {
		return path.segment(index);
	}

	@Override
	public IRelativeLocation removeFirstSegments(int count) {
		return new RelativeLocation(path.removeFirstSegments(count));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RelativeLocation)) {
			return false;
		}
		return path.equals(((RelativeLocation) obj).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	/** The segments joined with '/', e.g. "comp/src/a.txt"; "" for the root itself. */
	@Override
	public String toString() {
		return path.toString();
	}
}
