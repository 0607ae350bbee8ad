package com.ibm.team.filesystem.cli.core.util;

/**
 * Identifies a sandbox workspace by item id, name and repository id.
 */
public interface ISandboxWorkspace {
    /**
     * @return the workspace item id (uuid)
     */
    public String getWorkspaceItemId();

    /**
     * @return the workspace name
     */
    public String getWorkspaceName();

    /**
     * @return the repository id
     */
    public String getRepositoryId();

}
