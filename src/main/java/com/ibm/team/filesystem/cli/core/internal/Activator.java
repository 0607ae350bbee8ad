package com.ibm.team.filesystem.cli.core.internal;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle's activator. It keeps the running instance so that debug options can be read
 * through {@link #getDefault()}.
 */
public class Activator extends Plugin {

    private static Activator plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * @return the running instance, or null when the bundle is not started
     */
    public static Activator getDefault() {
        return plugin;
    }
}
