/* Stand-in for the outside filesystem client's Sandbox: a copy file area rooted at a local folder. */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;

import org.eclipse.core.runtime.IProgressMonitor;

public class Sandbox implements ISandbox {

	private final ILocation root;

	public Sandbox(ILocation root) {
		this.root = root;
	}

	@Override
	public ILocation getRoot() {
		return root;
	}

	@Override
	public IShare[] allShares(IProgressMonitor monitor) {
		throw new UnsupportedOperationException("stand-in: Sandbox.allShares"); //$NON-NLS-1$
	}

	@Override
	public IShareable findShareable(IRelativeLocation path, ResourceType type) {
		throw new UnsupportedOperationException("stand-in: Sandbox.findShareable"); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Sandbox && root.equals(((Sandbox) obj).root);
	}

	@Override
	public int hashCode() {
		return root.hashCode();
	}
}
