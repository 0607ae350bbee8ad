package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.Constants;
import com.ibm.team.filesystem.client.FileSystemStatusException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A FileSystemStatusException for the CLI that can tell whether its error message should be printed.
 */
public class CLIFileSystemClientException extends FileSystemStatusException {
    
    private static final long serialVersionUID = -2944859849671801502L;

    public CLIFileSystemClientException(IStatus status) {
        super(status);
    }

    /**
     * Wraps an unexpected failure as an internal error that carries it.
     */
    public CLIFileSystemClientException(Throwable t) {
        super(new Status(IStatus.ERROR, "com.ibm.team.filesystem.cli.core", Constants.STATUS_INTERNAL_ERROR, t.getLocalizedMessage(), t)); //$NON-NLS-1$
    }
    
    /**
     * Decides if an error message should be shown. 
     * @return true if the status message is non-null and non-empty; false otherwise.
     */
    public boolean shouldShowErrorMessage(){
        // An empty message counts the same as null: nothing to show.
        return getStatus().getMessage() != null && getStatus().getMessage().length() > 0;
    }

}
