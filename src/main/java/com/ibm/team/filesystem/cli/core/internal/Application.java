/*
 * Serves as the Equinox application entry point: it captures the start time, turns logging off
 * unless the environment asks for it, and builds a LocalContext from the process streams,
 * arguments, environment and effective working directory. It then enables headless proxies and
 * hands control to a SubcommandLauncher, returning the launcher's result as the application's exit
 * value. The application name comes from a single registered customizeProduct extension, or else
 * from the branding name.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.util.StringUtil;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.repository.common.LogFactory;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class Application implements IApplication {

    private static final Log log = LogFactory.getLog(Application.class.getName());

    public Object start(IApplicationContext context) throws Exception {

        // Taken before logger setup and registry lookups, so the context's start time covers all
        // of that work.
        long start = System.currentTimeMillis();

        String[] args = (String[]) context.getArguments().get("application.args");

        // Runs before the context and launcher exist, so any logging they do already sees the
        // final root level.
        initLoggers();

        LocalContext ctx = new LocalContext(start, getAppName(context), System.out, System.err, System.in, args, System.getenv(),
            StringUtil.findEffectiveCwd(args));

        SubcommandLauncher launcher = new SubcommandLauncher("default", ctx.stderr());

        // Proxy setup has to happen before the launcher runs, because a subcommand may connect to
        // a repository.
        FileSystemCore.enableHeadlessProxies();

        // The object returned by the launcher becomes the application's result.
        return launcher.run(ctx, context, new NullProgressMonitor());

    }

    private String getAppName(IApplicationContext context) {
        String appName = context.getBrandingName();
        IExtensionRegistry extRegistry = RegistryFactory.getRegistry();
        IConfigurationElement[] elements = extRegistry.getConfigurationElementsFor("com.ibm.team.filesystem.cli.core", "customizeProduct");
        // Exactly one extension overrides the branding name. With none, the branding name stays.
        // With several, the branding name also stays and a warning is logged.
        if (elements.length == 1) {
            appName = elements[0].getAttribute("appName");
        } else if (elements.length > 1) {
            log.warn("Multiple extensions found for extension point :com.ibm.team.filesystem.cli.core.customizeProduct");
        }
        return appName;
    }

    public void stop() {
    }

    private void initLoggers() {
        Map<String, String> env = System.getenv();
        String propLog4j = env.get("log4j_properties");
        String propJavaUtil = env.get("java_util_logging");
        String propScmLog = env.get("scm_log");
        // The root logger is silenced unless log4j_properties or java_util_logging is set to
        // anything, or scm_log is exactly "1"; for example, scm_log=true still silences it.
        if (propLog4j == null && propJavaUtil == null && !"1".equals(propScmLog)) {
            Logger.getLogger("").setLevel(Level.OFF);
        }
    }
}
