package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.util.ISandboxWorkspace;
import com.ibm.team.filesystem.client.ILocation;

import java.util.List;

/**
 * Records which repository workspaces have been loaded into which sandbox, keyed by the sandbox
 * location. Lookups of an unknown sandbox or repository give an empty list rather than failing.
 * Only the add and remove methods are declared to throw SandboxHistoryRegistryException.
 */
public interface ISandboxHistoryRegistry {

    /**
     * Returns all known workspaces for a given sandbox.
     * An empty list will be returned if nothing is known about the sandbox.
     * 
     * @param path location path
     * @return list of sandbox workspaces
     */
    List<ISandboxWorkspace> getWorkspaces(ILocation path);

    /**
     * Returns all known workspaces for a given sandbox and repository.
     * An empty list will be returned if nothing is known about the sandbox/repository.
     * 
     * @param path location path
     * @param repositoryId repository id or null to include all repository ids
     * @return list of sandbox workspaces
     */
    List<ISandboxWorkspace> getWorkspaces(ILocation path, String repositoryId);

    /**
     * Adds an entry in the registry after a sandbox has been loaded.
     * 
     * @param path location path
     * @param repositoryId the repository unique id
     * @param workspaceItemId the workspace UUID
     * @throws SandboxHistoryRegistryException if failed to update the registry for external reasons
     */
    void addWorkspace(ILocation path, String repositoryId, String workspaceItemId) throws SandboxHistoryRegistry.SandboxHistoryRegistryException;

    /**
     * Removes an entry from the registry after the sandbox has been deleted.
     * 
     * @param path location path
     * @param workspaceItemId the workspace UUID
     * @throws SandboxHistoryRegistryException if failed to update the registry for external reasons
     */
    void removeWorkspace(ILocation path, String workspaceItemId) throws SandboxHistoryRegistry.SandboxHistoryRegistryException;

    /**
     * Removes multiple entries from the registry after the sandboxes have been deleted.
     * 
     * @param path location path
     * @param workspaceItemIds list of workspace UUIDs
     * @throws SandboxHistoryRegistryException if failed to update the registry for external reasons
     */
    void removeWorkspaces(ILocation path, List<String> workspaceItemIds) throws SandboxHistoryRegistry.SandboxHistoryRegistryException;
}
