package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.IExecutionContext;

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

}
