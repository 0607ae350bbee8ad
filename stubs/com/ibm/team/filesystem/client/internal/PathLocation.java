/* Stand-in for the outside filesystem client's PathLocation: an absolute local location backed by an IPath. */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PathLocation implements ILocation {

	private final IPath path;

	/** @param osPath a path in the platform's own syntax */
	public PathLocation(String osPath) {
		this.path = new Path(osPath);
	}

	public PathLocation(IPath path) {
		this.path = path;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IPath.class) {
			return adapter.cast(path);
		}
		if (adapter == File.class) {
			return adapter.cast(path.toFile());
		}
		if (adapter.isInstance(this)) {
			return adapter.cast(this);
		}
		return null;
	}

	@Override
	public boolean isPrefixOf(ILocation other) {
		IPath otherPath = other == null ? null : other.getAdapter(IPath.class);
		return otherPath != null && path.isPrefixOf(otherPath);
	}

	/** The part of this location below base; base must be a prefix of this location. */
	@Override
	public IRelativeLocation getLocationRelativeTo(ILocation base) {
		IPath basePath = base == null ? null : base.getAdapter(IPath.class);
		if (basePath == null || !basePath.isPrefixOf(path)) {
			throw new IllegalArgumentException(path.toOSString() + " is not below " + (basePath == null ? null : basePath.toOSString())); //$NON-NLS-1$
		}
		return new RelativeLocation(path.removeFirstSegments(basePath.segmentCount()).setDevice(null).makeRelative().makeUNC(false));
	}

	@Override
	public String toOSString() {
		return path.toOSString();
	}

	@Override
	public ILocation getParent() {
		if (path.segmentCount() == 0) {
			return null;
		}
		return new PathLocation(path.removeLastSegments(1));
	}

	@Override
	public boolean isEmpty() {
		return path.isEmpty();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PathLocation)) {
			return false;
		}
		return path.equals(((PathLocation) obj).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return path.toOSString();
	}
}
