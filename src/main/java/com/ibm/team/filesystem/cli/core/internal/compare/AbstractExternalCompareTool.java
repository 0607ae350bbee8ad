/*
 * Supplies the auto-resolve defaults that the compare tools share: every subclass reports
 * auto-resolve support, and its auto-resolve executable and arguments fall back to that subclass's
 * own 3-way merge defaults unless it overrides them.
 */
package com.ibm.team.filesystem.cli.core.internal.compare;

/**
 * The AbstractExternalCompareTool is the common superclass for all external compare tools.
 *
 */
public abstract class AbstractExternalCompareTool implements IExternalCompareTool {
    
    
    @Override
    public boolean doesToolSupportAutoResolve() {
        return true;
    }

    @Override
    public String getDefaultAutoResolveExecutablePath()
    {
        return getDefault3WayMergeExecutablePath();
    }


    @Override
    public String getDefaultAutoResolveArguments()
    {
        return getDefault3WayMergeArguments();
    }

}
