/*
 * Keeps one scm client configuration per thread, so code running in an invocation can read it
 * without passing it along; each thread sets it once, then may only clear it.
 */
package com.ibm.team.filesystem.cli.core;

import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;

public abstract class CommandLineCore {
    
    /**
     * Holds command config for the current invocation, for testability and convenience
     */
    private static ThreadLocal<IScmClientConfiguration> config = new ThreadLocal<IScmClientConfiguration>();

    @SuppressWarnings("unchecked")
    public static <T extends IScmClientConfiguration> T getConfig() {
        return (T) config.get();
    }

    public static <T extends IScmClientConfiguration> void setConfig(T newValue) {
        // Null always passes this check, so setting null clears the slot and allows a later
        // non-null assignment.
        if (newValue != null) {
            if (config.get() != null)
                throw new IllegalStateException("May not reassign config");
        }
        config.set(newValue);
    }

}
