/*
 * Turns a failed workspace connection into a printed notice and a null result. The parent's
 * failure flag is still set. RepoRunnable.runOnEachRepo-style callers then skip that workspace
 * instead of collecting an error.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.osgi.util.NLS;

/**
 * A thin wrapper around RepoRunnable that prints a message and returns
 * null when connecting fails, instead of throwing.
 */
public class ChattyRepoRunnable extends RepoRunnable {

    public ChattyRepoRunnable(IScmClientConfiguration config) {
        super(config);
    }

    @Override
    public IWorkspaceConnection connect(String uri, IWorkspaceHandle wsHandle) throws FileSystemException {
        try {
            return super.connect(uri, wsHandle);
        } catch (FileSystemException e) {
            // Only FileSystemException is caught and other exceptions still propagate. The
            // parent's finally block has already set hadLoginFailure, so callers can still detect
            // the failure after this returns null.
            config.getContext().stdout().println(NLS.bind(Messages.ChattyRepoRunnable_0, uri));
        }
        return null;
    }

}
