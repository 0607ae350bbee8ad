/* Part of the stand-in for the outside filesystem client's copy file areas: a file or folder at a
 * path of a sandbox, shared when a share holds the path. */
package com.ibm.team.filesystem.client.internal.copyfileareas;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public class Shareable implements IShareable {

	private final ISandbox sandbox;
	private final IRelativeLocation path;
	private final ResourceType type;

	public Shareable(ISandbox sandbox, IRelativeLocation path, ResourceType type) {
		this.sandbox = sandbox;
		this.path = path;
		this.type = type;
	}

	/** The share holding this path, read from the sandbox's metadata; null when none does. */
	@Override
	public IShare getShare(IProgressMonitor monitor) throws FileSystemException {
		CopyFileAreaMetadata.ShareRecord record = metadata().shareOf(path.toString());
		return record == null ? null : new Share(sandbox, record);
	}

	@Override
	public IRelativeLocation getLocalPath() {
		return path;
	}

	/** The versionable loaded at this path, or null when nothing was loaded there. */
	@Override
	public IVersionableHandle getVersionable(IProgressMonitor monitor) throws FileSystemException {
		CopyFileAreaMetadata.ItemRecord item = metadata().getItems().get(path.toString());
		return item == null ? null : (IVersionableHandle) itemType(item.type).createItemHandle(UUID.valueOf(item.itemId), null);
	}

	/** The item type of "file", "folder" or "symbolic_link". */
	public static IItemType itemType(String type) {
		return "folder".equals(type) ? IFolder.ITEM_TYPE : "symbolic_link".equals(type) ? ISymbolicLink.ITEM_TYPE : IFileItem.ITEM_TYPE; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private CopyFileAreaMetadata metadata() throws FileSystemException {
		return CopyFileAreaMetadata.read(sandbox.getRoot().getAdapter(File.class));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Shareable && sandbox.equals(((Shareable) obj).sandbox) && path.equals(((Shareable) obj).path);
	}

	@Override
	public int hashCode() {
		return sandbox.hashCode() * 31 + path.hashCode();
	}

	@Override
	public String toString() {
		ILocation root = sandbox.getRoot();
		return root.toOSString() + File.separator + path;
	}
}
