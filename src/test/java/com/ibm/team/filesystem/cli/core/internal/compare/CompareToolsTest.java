/*
 * Checks the compare-tool defaults through ExternalCompareToolsUtil and the tool singletons. A
 * tool name resolves to its singleton regardless of case. For auto-resolve, a tool either reuses
 * its 3-way merge command, extends it with its own flags, or reports no support and empty
 * arguments.
 */
package com.ibm.team.filesystem.cli.core.internal.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Rules of the compare-tool defaults: how names find tools, and how auto-resolve falls back to
 * the 3-way merge.
 */
public class CompareToolsTest {

    @Test
    public void namesMatchWithoutCaseAndUnknownNamesGiveNone() {
        // The lower-case, mixed-case and upper-case forms of the names all reach the same
        // singleton instance.
        assertSame(CompareToolBeyondCompare.getInstance(), ExternalCompareToolsUtil.getToolByName("beyond compare"));
        assertSame(CompareToolClearCaseDiffMerge.getInstance(), ExternalCompareToolsUtil.getToolByName("ClearCase Diff Merge"));
        assertSame(CompareToolDiffMerge.getInstance(), ExternalCompareToolsUtil.getToolByName("DIFFMERGE"));
        assertSame(CompareToolKDiff3.getInstance(), ExternalCompareToolsUtil.getToolByName("kdiff3"));
        assertSame(CompareToolP4Merge.getInstance(), ExternalCompareToolsUtil.getToolByName("P4Merge"));
        assertSame(CompareToolWinMerge.getInstance(), ExternalCompareToolsUtil.getToolByName("winmerge"));
        // A name that matches no tool gives null rather than an exception.
        assertNull(ExternalCompareToolsUtil.getToolByName("Meld"));
    }

    @Test
    public void autoResolveFallsBackToTheMergeUnlessTheToolSaysOtherwise() {
        IExternalCompareTool diffMerge = CompareToolDiffMerge.getInstance();
        // For DiffMerge, the auto-resolve path and arguments are the same as its 3-way merge
        // defaults.
        assertEquals(diffMerge.getDefault3WayMergeExecutablePath(), diffMerge.getDefaultAutoResolveExecutablePath());
        assertEquals(diffMerge.getDefault3WayMergeArguments(), diffMerge.getDefaultAutoResolveArguments());
        IExternalCompareTool kdiff3 = CompareToolKDiff3.getInstance();
        // KDiff3 adds " -m --auto" after its merge arguments, so changing the merge arguments also
        // changes auto-resolve.
        assertEquals(kdiff3.getDefault3WayMergeArguments() + " -m --auto", kdiff3.getDefaultAutoResolveArguments());
        // The automerge flag is built from the utility's command-line prefix, so the expected text
        // follows that prefix rather than a fixed character.
        assertTrue(CompareToolBeyondCompare.getInstance().getDefaultAutoResolveArguments().endsWith(ExternalCompareToolsUtil.getCmdLineParameterPrefix() + "automerge"));
        for (IExternalCompareTool tool : new IExternalCompareTool[] { CompareToolP4Merge.getInstance(), CompareToolWinMerge.getInstance() }) {
            assertFalse(tool.getName(), tool.doesToolSupportAutoResolve());
            // Tools without auto-resolve return the empty string, not null; the tool name is the
            // failure message.
            assertEquals(tool.getName(), "", tool.getDefaultAutoResolveArguments());
        }
        assertFalse(CompareToolWinMerge.getInstance().doesToolSupport3WayMerge());
    }

    @Test
    public void clearCaseQuotesTheSecondPathOfTheMerge() {
        String args = CompareToolClearCaseDiffMerge.getInstance().getDefault3WayMergeArguments();
        // The second file path placeholder must appear wrapped in double quotes.
        assertTrue(args, args.contains("\"${file2Path}\""));
    }
}
