package com.ibm.team.filesystem.cli.core.util;

import org.eclipse.core.runtime.IStatus;

/**
 * An exception indicating that something is not loaded.
 */
public class NotLoadedException extends CLIFileSystemClientException {

    /**
     * Fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 3734913734220699057L;

    public NotLoadedException(IStatus status) {
        super(status);
    }

}
