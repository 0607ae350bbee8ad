/*
 * Default IRepoRunnable used to reach each loaded workspace. connect resolves connection info for
 * the URI, logs in through RepoUtil, and opens the workspace connection from the platform's
 * workspace manager. run does nothing here and is meant to be overridden. Any failure during
 * connect sets a flag that callers can query afterwards.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.osgi.util.NLS;

public class RepoRunnable implements ICopyFileAreaView.IRepoRunnable {

    protected final IScmClientConfiguration config;
    /**
     * Sticky: once a connect attempt fails it stays true for later calls, since nothing shown
     * resets it.
     */
    boolean hadLoginFailure = false;

    public RepoRunnable(IScmClientConfiguration config) {
        this.config = config;
    }

    public boolean hadLoginFailure() {
        return hadLoginFailure;
    }

    public void run(ICopyFileAreaView cfa, ICopyFileAreaView.IRepoView view, IWorkspaceConnection wsConn) throws FileSystemException {
        // NOP
    }

    /**
     * Overridable hook so subclasses can supply connection info other than the configuration's.
     */
    protected ConnectionInfo getConnectionInfo(String uri) throws FileSystemException {
         return config.getConnectionInfo(uri);
    }

    public IWorkspaceConnection connect(String uri, IWorkspaceHandle wsHandle) throws FileSystemException {
        // Set only after the connection is obtained. The finally block then flags any exit by
        // exception, checked or unchecked, without catching it.
        boolean completed = false;
        try {
            ConnectionInfo info = getConnectionInfo(uri);
            ITeamRepository repoConn = RepoUtil.login(config, info);
            IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repoConn);
            IWorkspaceConnection wsConn = null;
            try {
                wsConn = manager.getWorkspaceConnection(wsHandle, null);
            } catch (TeamRepositoryException e) {
                // The repository URI and user id go into the message so the failing login can be
                // identified.
                throw StatusHelper.wrap(NLS.bind(Messages.RepoRunnable_0, repoConn.getRepositoryURI(), repoConn.getUserId()), e,
                        new IndentingPrintStream(config.getContext().stderr()),
                        repoConn.getRepositoryURI());
            }
            completed = true;
            return wsConn;
        } finally {
            if (!completed) {
                hadLoginFailure = true;
            }
        }
    }
}
