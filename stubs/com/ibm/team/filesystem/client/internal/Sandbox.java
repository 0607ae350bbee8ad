/*
 * Stand-in for the outside filesystem client's Sandbox: a copy file area rooted at a local folder.
 * Its shares and loaded versionables are read from the metadata on disk in the folder (see
 * CopyFileAreaMetadata), so every process sees the same ones.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaMetadata;
import com.ibm.team.filesystem.client.internal.copyfileareas.Share;
import com.ibm.team.filesystem.client.internal.copyfileareas.Shareable;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.repository.client.internal.RepositoryModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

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
	public IShare[] allShares(IProgressMonitor monitor) throws FileSystemException {
		List<CopyFileAreaMetadata.ShareRecord> records = CopyFileAreaMetadata.read(rootFile()).getShares();
		IShare[] shares = new IShare[records.size()];
		for (int i = 0; i < shares.length; i++) {
			shares[i] = new Share(this, records.get(i));
		}
		return shares;
	}

	/** The shareable at the path; it exists whether or not a share holds the path. */
	@Override
	public IShareable findShareable(IRelativeLocation path, ResourceType type) {
		return new Shareable(this, path, type);
	}

	/**
	 * Loads a component of a workspace or stream of the repository model into the folder at
	 * sharePath ('/' separated, below the root) the way a load does: the component's current files
	 * and folders are written below that folder, and the share (repository, workspace, component)
	 * and the loaded versionables (with their states and the hashes of the file contents written)
	 * are recorded in the metadata. A share at the same path is
	 * replaced. When the handler enables backups, a local file whose content differs is first
	 * copied into a new shed folder of the metadata, and the handler is told.
	 */
	public IShare load(RepositoryModel model, RepositoryModel.Workspace workspace, RepositoryModel.Component component,
			String sharePath, BackupDilemmaHandler backups) throws FileSystemException {
		File rootFile = rootFile();
		CopyFileAreaMetadata.create(rootFile);
		CopyFileAreaMetadata md = CopyFileAreaMetadata.read(rootFile);
		String key = new Path(sharePath).makeRelative().removeTrailingSeparator().toString();
		md.getShares().removeIf(s -> s.path.equals(key));
		CopyFileAreaMetadata.ShareRecord record = new CopyFileAreaMetadata.ShareRecord();
		record.path = key;
		record.repositoryUri = model.getUri();
		record.repositoryId = model.getId().getUuidValue();
		record.contextId = workspace.getItemId().getUuidValue();
		record.contextName = workspace.getName();
		record.stream = workspace.isStream();
		record.componentId = component.getItemId().getUuidValue();
		record.componentName = component.getName();
		md.getShares().add(record);
		new File(rootFile, key).mkdirs();
		File shed = null;
		try {
			for (RepositoryModel.Versionable v : model.all(RepositoryModel.Versionable.class)) {
				if (v.getWorkspace() != workspace || v.getComponent() != component) {
					continue;
				}
				String hash = null;
				IPath rel = new Path(key).append(v.getPath()).makeRelative().removeTrailingSeparator();
				File f = new File(rootFile, rel.toOSString());
				if (v instanceof RepositoryModel.FileState) {
					f.getParentFile().mkdirs();
					byte[] bytes = ((RepositoryModel.FileState) v).bytes();
					bytes = bytes == null ? new byte[0] : bytes;
					if (backups != null && backups.backupEnabled() && f.isFile() && !Arrays.equals(bytes, Files.readAllBytes(f.toPath()))) {
						if (shed == null) {
							shed = new File(CopyFileAreaMetadata.metadataRoot(rootFile), "backup/" + System.currentTimeMillis()); //$NON-NLS-1$
						}
						File copy = new File(shed, rel.toOSString());
						copy.getParentFile().mkdirs();
						Files.copy(f.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
						backups.backedUpInShed(findShareable(new RelativeLocation(rel), ResourceType.FILE), new PathLocation(shed.getAbsolutePath()));
					}
					try (OutputStream out = new FileOutputStream(f)) {
						out.write(bytes);
					}
					hash = CopyFileAreaMetadata.hash(bytes);
				} else {
					f.mkdirs();
				}
				md.getItems().put(rel.toString(), new CopyFileAreaMetadata.ItemRecord(v instanceof RepositoryModel.FileState ? "file" : "folder", //$NON-NLS-1$ //$NON-NLS-2$
						v.getItemId().getUuidValue(), v.getStateId().getUuidValue(), hash));
			}
		} catch (IOException e) {
			throw new FileSystemException("Cannot load into " + root, e); //$NON-NLS-1$
		}
		md.write();
		return new Share(this, record);
	}

	private File rootFile() {
		return root.getAdapter(File.class);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Sandbox && root.equals(((Sandbox) obj).root);
	}

	@Override
	public int hashCode() {
		return root.hashCode();
	}

	@Override
	public String toString() {
		return root.toOSString();
	}
}
