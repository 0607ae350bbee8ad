/* Part of the stand-in for the outside filesystem client's copy file areas: a share, the root folder
 * in a sandbox where a component of a workspace or stream is loaded. */
package com.ibm.team.filesystem.client.internal.copyfileareas;

import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.RelativeLocation;

import org.eclipse.core.runtime.Path;

public class Share implements IShare {

	private final ISandbox sandbox;
	private final CopyFileAreaMetadata.ShareRecord record;

	public Share(ISandbox sandbox, CopyFileAreaMetadata.ShareRecord record) {
		this.sandbox = sandbox;
		this.record = record;
	}

	@Override
	public ISandbox getSandbox() {
		return sandbox;
	}

	@Override
	public IRelativeLocation getPath() {
		return new RelativeLocation(new Path(record.path));
	}

	@Override
	public IShareable getShareable() {
		return sandbox.findShareable(getPath(), ResourceType.FOLDER);
	}

	@Override
	public ISharingDescriptor getSharingDescriptor() {
		return new SharingDescriptor(record);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Share && sandbox.equals(((Share) obj).sandbox) && record.path.equals(((Share) obj).record.path);
	}

	@Override
	public int hashCode() {
		return sandbox.hashCode() * 31 + record.path.hashCode();
	}

	@Override
	public String toString() {
		return record.path;
	}
}
