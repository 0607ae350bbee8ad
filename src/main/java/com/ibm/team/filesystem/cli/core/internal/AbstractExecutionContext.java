package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.IExecutionContext;

import java.io.IOException;

public abstract class AbstractExecutionContext implements IExecutionContext {

    private final long startTime;

    /**
     * Fixed at construction; Application passes the launch time in epoch milliseconds.
     */
    protected AbstractExecutionContext(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Local exactly when there is no daemon.
     */
    public boolean isLocal() {
        return getDaemon() == null;
    }

    public Object getRemoteObject() {
        return getDaemon();
    }

    /**
     * Reads through getPassword, which prompts and reads with optional masking.
     */
    public String readInput(String prompt, boolean mask) throws IOException {
        return getPassword(prompt, mask);
    }

}
