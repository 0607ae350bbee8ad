/* Stand-in for the sandbox side of the outside filesystem client's REST service: the calls of
 * IFilesystemRestClient about sandboxes, local resources and shareables, with the same signatures,
 * answered from the sandboxes' metadata on disk (CopyFileAreaMetadata) and the sandboxes registered
 * with this process (SharingManager), and what the sync view shows of those sandboxes: which
 * workspaces and components they load, the unresolved local changes found on disk there and their
 * conflicts with incoming changes, and the shares whose loaded states the workspace no longer holds
 * (out of sync). The daemon's receiver hands these calls on to it. */
package com.ibm.team.filesystem.client.internal.rest;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaMetadata;
import com.ibm.team.filesystem.client.internal.copyfileareas.Share;
import com.ibm.team.filesystem.client.rest.parameters.ParmsFindShareablesList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRecomputeLocalChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourceProperties;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxPaths;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.SandboxDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareablesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.SandboxPathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import com.ibm.team.repository.client.internal.RepositoryModel;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class SandboxRestCalls {

	/** Registers the roots with this process and holds them; none stays registered on a failure. */
	public void postRegisterSandboxes(String[] roots, IProgressMonitor monitor) throws FileSystemException {
		for (int i = 0; i < roots.length; i++) {
			try {
				SharingManager.getInstance().register(new Sandbox(new PathLocation(roots[i])), true, monitor);
			} catch (FileSystemException e) {
				postDeregisterSandbox(Arrays.copyOf(roots, i), monitor);
				throw e;
			}
		}
	}

	public void postDeregisterSandbox(String[] roots, IProgressMonitor monitor) throws FileSystemException {
		for (String root : roots) {
			SharingManager.getInstance().deregister(new Sandbox(new PathLocation(root)), monitor);
		}
	}

	/** Adds the shares of the sandbox to its DTO. */
	public void computeFully(SandboxDTO sandbox) throws FileSystemException {
		File root = new File(sandbox.getSandboxPath());
		for (CopyFileAreaMetadata.ShareRecord record : CopyFileAreaMetadata.read(root).getShares()) {
			sandbox.getAllShares().add(share(root, record));
		}
	}

	/**
	 * For each path, the sandbox holding it (the nearest folder above it with sandbox metadata) and
	 * the path relative to it; no sandbox path when no sandbox (or, unless
	 * includeNonRegisteredSandboxes, no registered one) holds it.
	 */
	public SandboxPathsResultDTO postGetSandboxPaths(ParmsSandboxPaths parms, IProgressMonitor monitor) throws TeamRepositoryException {
		SandboxPathsResultDTO result = new SandboxPathsResultDTO();
		for (String path : parms.pathsToResolve) {
			File file = canonical(new File(path));
			File root = CopyFileAreaMetadata.findRoot(file);
			if (root != null && !parms.includeNonRegisteredSandboxes && !isRegistered(root)) {
				root = null;
			}
			result.getPaths().add(shareable(root, file));
		}
		return result;
	}

	/**
	 * Rescans the shares of the sandbox at, above or below the paths (all shares when no paths are
	 * given), so that the files added there get their item ids; the sync view reads the local
	 * changes from disk each time it is asked.
	 */
	public void postGetRecomputeLocalChanges(ParmsRecomputeLocalChanges parms, IProgressMonitor monitor) throws TeamRepositoryException {
		File root = new File(parms.sandboxPath);
		if (CopyFileAreaMetadata.metadataRoot(root) == null) {
			throw new FileSystemException("Not a sandbox: " + parms.sandboxPath); //$NON-NLS-1$
		}
		CopyFileAreaMetadata md = CopyFileAreaMetadata.read(root);
		for (CopyFileAreaMetadata.ShareRecord share : md.getShares()) {
			boolean asked = parms.paths == null;
			for (String path : parms.paths == null ? new String[0] : parms.paths) {
				String p = new Path(path).makeRelative().removeTrailingSeparator().toString();
				asked |= p.isEmpty() || share.path.isEmpty() || p.equals(share.path) || p.startsWith(share.path + "/") //$NON-NLS-1$
						|| share.path.startsWith(p + "/"); //$NON-NLS-1$
			}
			if (asked) {
				md.localChanges(share);
			}
		}
	}

	/** Whether a sandbox registered with this process loads a component of the workspace (an unreadable one does not). */
	public static boolean isLoaded(String workspaceItemId) {
		for (ISandbox sandbox : SharingManager.getInstance().getRegisteredSandboxes()) {
			try {
				for (CopyFileAreaMetadata.ShareRecord share : CopyFileAreaMetadata.read(sandbox.getRoot().getAdapter(File.class)).getShares()) {
					if (share.contextId.equals(workspaceItemId)) {
						return true;
					}
				}
			} catch (FileSystemException e) {
				// unreadable metadata loads nothing
			}
		}
		return false;
	}

	/**
	 * The shares of the registered sandboxes that load a component of the workspace and whose loaded
	 * states are not the component's current states in the model (the workspace moved on since).
	 */
	public static List<IShare> outOfSync(RepositoryModel model, RepositoryModel.Workspace workspace) throws FileSystemException {
		List<IShare> result = new ArrayList<IShare>();
		for (ISandbox sandbox : SharingManager.getInstance().getRegisteredSandboxes()) {
			CopyFileAreaMetadata md = CopyFileAreaMetadata.read(sandbox.getRoot().getAdapter(File.class));
			for (CopyFileAreaMetadata.ShareRecord share : md.getShares()) {
				if (!share.repositoryId.equals(model.getId().getUuidValue()) || !share.contextId.equals(workspace.getItemId().getUuidValue())) {
					continue;
				}
				Set<String> current = new HashSet<String>();
				for (RepositoryModel.Versionable v : model.all(RepositoryModel.Versionable.class)) {
					if (v.getWorkspace() == workspace && v.getComponent().getItemId().getUuidValue().equals(share.componentId)) {
						current.add(v.getStateId().getUuidValue());
					}
				}
				Set<String> loaded = new HashSet<String>();
				for (Map.Entry<String, CopyFileAreaMetadata.ItemRecord> item : md.getItems().entrySet()) {
					if (item.getValue().stateId != null && md.shareOf(item.getKey()) == share) {
						loaded.add(item.getValue().stateId);
					}
				}
				if (!loaded.equals(current)) {
					result.add(new Share(sandbox, share));
				}
			}
		}
		return result;
	}

	/**
	 * Marks the component of the sync view loaded when a sandbox registered with this process has a
	 * share of it (from its workspace), and adds the unresolved local changes found there: one
	 * folder for each share that has changes, with a conflict for each local change to an item that
	 * an incoming change set changes (incoming: item id to "add", "delete" or "mod").
	 */
	public static void addLocalState(ComponentSyncDTO component, String repositoryId, Map<String, String> incoming) throws FileSystemException {
		for (ISandbox sandbox : SharingManager.getInstance().getRegisteredSandboxes()) {
			CopyFileAreaMetadata md = CopyFileAreaMetadata.read(sandbox.getRoot().getAdapter(File.class));
			for (CopyFileAreaMetadata.ShareRecord share : md.getShares()) {
				if (!share.repositoryId.equals(repositoryId) || !share.contextId.equals(component.getLocalWorkspaceItemId())
						|| !share.componentId.equals(component.getComponentItemId())) {
					continue;
				}
				component.setLoaded(true);
				UnresolvedFolderSyncDTO folder = new UnresolvedFolderSyncDTO();
				for (CopyFileAreaMetadata.LocalChange change : md.localChanges(share)) {
					LocalChangeSyncDTO dto = new LocalChangeSyncDTO();
					dto.setPath(change.path);
					dto.setOriginalPath(change.path);
					dto.setTargetVersionableItemId(change.item.itemId);
					dto.setTargetVersionableStateId(change.item.stateId);
					dto.setAdditionType(change.kind == CopyFileAreaMetadata.LocalChange.Kind.ADDED);
					dto.setDeletionType(change.kind == CopyFileAreaMetadata.LocalChange.Kind.DELETED);
					dto.setContentType(change.kind == CopyFileAreaMetadata.LocalChange.Kind.CONTENT);
					folder.getLocalChanges().add(dto);
					if (incoming.containsKey(change.item.itemId)) {
						ConflictSyncDTO conflict = new ConflictSyncDTO();
						conflict.setKind("conflict"); //$NON-NLS-1$
						conflict.setPathHint(change.path);
						conflict.setVersionableItemId(change.item.itemId);
						conflict.setVersionableItemType(change.item.type);
						conflict.setConflictTypeOutgoing(dto.isDeletionType() ? "delete" : "mod"); //$NON-NLS-1$ //$NON-NLS-2$
						conflict.setConflictTypeProposed(incoming.get(change.item.itemId));
						conflict.setContentConflict(dto.isContentType() && "mod".equals(incoming.get(change.item.itemId))); //$NON-NLS-1$
						folder.getConflicts().add(conflict);
					}
				}
				if (!folder.getLocalChanges().isEmpty()) {
					component.getUnresolved().add(folder);
				}
			}
		}
	}

	/**
	 * For each path: the full path, its versionable type ("file", "folder", "symbolic_link"; none
	 * when nothing is there), the shareable and the share holding it (none outside every share).
	 */
	public ResourcesDTO postFetchResourceProperties(ParmsResourceProperties parms, IProgressMonitor monitor) throws TeamRepositoryException {
		ResourcesDTO result = new ResourcesDTO();
		for (String path : parms.resourcePaths) {
			File file = canonical(new File(path));
			ResourcePropertiesDTO dto = new ResourcePropertiesDTO();
			dto.setFullPath(file.getAbsolutePath());
			if (Files.isSymbolicLink(file.toPath())) {
				dto.setVersionableItemType("symbolic_link"); //$NON-NLS-1$
			} else if (Files.exists(file.toPath(), LinkOption.NOFOLLOW_LINKS)) {
				dto.setVersionableItemType(file.isDirectory() ? "folder" : "file"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			File root = CopyFileAreaMetadata.findRoot(file);
			dto.setPath(shareable(root, file));
			if (root != null) {
				CopyFileAreaMetadata.ShareRecord record = CopyFileAreaMetadata.read(root).shareOf(relative(root, file));
				if (record != null) {
					dto.setShare(share(root, record));
				}
			}
			result.getResourceProperties().add(dto);
		}
		return result;
	}

	/**
	 * For each entry, the shareables in the registered sandboxes where the versionable of the
	 * component of the workspace is loaded.
	 */
	public FindShareablesDTO postGetFindShareables(ParmsFindShareablesList parms, IProgressMonitor monitor) throws TeamRepositoryException {
		FindShareablesDTO result = new FindShareablesDTO();
		for (ParmsFindShareablesList.ParmsFindShareable entry : parms.entries) {
			FindShareableDTO found = new FindShareableDTO();
			for (ISandbox sandbox : SharingManager.getInstance().getRegisteredSandboxes()) {
				File root = sandbox.getRoot().getAdapter(File.class);
				CopyFileAreaMetadata md = CopyFileAreaMetadata.read(root);
				for (Map.Entry<String, CopyFileAreaMetadata.ItemRecord> item : md.getItems().entrySet()) {
					CopyFileAreaMetadata.ShareRecord record = md.shareOf(item.getKey());
					if (item.getValue().itemId.equals(entry.versionableItemId) && record != null
							&& record.contextId.equals(entry.workspace.workspaceItemId)
							&& record.componentId.equals(entry.componentItemId)) {
						found.getShareables().add(shareable(root, new File(root, item.getKey())));
					}
				}
			}
			result.getResults().add(found);
		}
		return result;
	}

	private static boolean isRegistered(File root) {
		for (ISandbox sandbox : SharingManager.getInstance().getRegisteredSandboxes()) {
			if (sandbox.getRoot().getAdapter(File.class).equals(root)) {
				return true;
			}
		}
		return false;
	}

	/** The path of file below root, '/' separated ("" for the root itself). */
	private static String relative(File root, File file) {
		return new PathLocation(file.getAbsolutePath()).getLocationRelativeTo(new PathLocation(root.getAbsolutePath())).toString();
	}

	private static PathDTO path(String relative) {
		PathDTO dto = new PathDTO();
		dto.getSegments().addAll(Arrays.asList(new Path(relative).segments()));
		return dto;
	}

	/** The shareable of file in the sandbox at root; no sandbox path when root is null. */
	private static ShareableDTO shareable(File root, File file) {
		ShareableDTO dto = new ShareableDTO();
		if (root != null) {
			dto.setSandboxPath(root.getAbsolutePath());
			dto.setRelativePath(path(relative(root, file)));
		}
		return dto;
	}

	private static ShareDTO share(File root, CopyFileAreaMetadata.ShareRecord record) {
		ShareDTO dto = new ShareDTO();
		dto.setSandboxPath(root.getAbsolutePath());
		dto.setPath(path(record.path));
		dto.setContextItemId(record.contextId);
		dto.setContextName(record.contextName);
		dto.setComponentItemId(record.componentId);
		dto.setComponentName(record.componentName);
		dto.setRepositoryId(record.repositoryId);
		return dto;
	}

	/** The parent resolved, the last segment kept, so a link at the end is not followed. */
	private static File canonical(File file) throws FileSystemException {
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent == null || file.getName().equals(".") || file.getName().equals("..")) { //$NON-NLS-1$ //$NON-NLS-2$
				return file.getCanonicalFile();
			}
			return new File(parent.getCanonicalFile(), file.getName());
		} catch (IOException e) {
			throw new FileSystemException("Cannot resolve " + file, e); //$NON-NLS-1$
		}
	}
}
