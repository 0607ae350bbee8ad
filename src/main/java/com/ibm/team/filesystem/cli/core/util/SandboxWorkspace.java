/*
 * Holds the item id, name and repository id of a sandbox workspace; the constructor sets them and
 * the ISandboxWorkspace getters return them, with no method changing them afterwards.
 */
package com.ibm.team.filesystem.cli.core.util;

public class SandboxWorkspace implements ISandboxWorkspace {
    
    private String workspaceItemId;
    private String workspaceName;
    private String repositoryId;

    /**
     * Values are stored as given, and null is not checked.
     */
    public SandboxWorkspace(String workspaceItemId, String workspaceName, String repositoryId) {
        this.workspaceItemId = workspaceItemId;
        this.workspaceName = workspaceName;
        this.repositoryId = repositoryId;
    }
    
    @Override
    public String getWorkspaceItemId() {
        return workspaceItemId;
    }

    @Override
    public String getWorkspaceName() {
        return workspaceName;
    }

    @Override
    public String getRepositoryId() {
        return repositoryId;
    }

}
