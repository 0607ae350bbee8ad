/*
 * Exercises AliasRegistry against one aliases file in a temporary folder. Each new AliasRegistry
 * over that file acts as a separate run, so one test can hold two runs at once and see how each
 * run's writes reach the other. Some tests write the file by hand to set up corrupt lines or a
 * file with every four-digit alias in use. Then they check what the registry keeps, rewrites or
 * evicts.
 */
package com.ibm.team.filesystem.cli.core.internal.aliases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.RepoUtil.ItemType;
import com.ibm.team.repository.common.UUID;

/**
 * The rules of the aliases file: the next free alias, persistence into the next run, changes made by
 * another run, the per-run limit, corrupt lines and eviction.
 */
public class AliasRegistryTest {

    private static final String URL_A = "https://a.example.org/ccm"; //$NON-NLS-1$
    private static final String URL_B = "https://b.example.org/ccm"; //$NON-NLS-1$

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every registry in a test opens this same path, which is how one instance sees what another
     * saved.
     */
    private File file() {
        return new File(tmp.getRoot(), "aliases"); //$NON-NLS-1$
    }

    /**
     * Passes only when findAliasByUuid throws NoSuchAliasException; returning any alias fails the
     * test.
     */
    private static void assertNoAlias(AliasRegistry reg, UUID id, String url) {
        try {
            reg.findAliasByUuid(id, url);
            fail("alias found for " + id); //$NON-NLS-1$
        } catch (IUuidAliasRegistry.NoSuchAliasException e) {
            // expected
        }
    }

    @Test
    public void newItemsGetNextFreeAliasWhichTheNextRunKeeps() throws Exception {
        UUID u1 = UUID.generate(), u2 = UUID.generate(), u3 = UUID.generate();
        AliasRegistry run1 = new AliasRegistry(file(), 1000);
        // Monickers are handed out in creation order: the first item gets 1000 and the next gets
        // 1001, whatever the item type.
        assertEquals("1000", run1.createAliasFor(u1, URL_A, ItemType.WORKSPACE).getMonicker()); //$NON-NLS-1$
        assertEquals("1001", run1.createAliasFor(u2, URL_A, ItemType.COMPONENT).getMonicker()); //$NON-NLS-1$

        // A second instance over the same file reads back what run1 saved, including URL and item
        // type.
        AliasRegistry run2 = new AliasRegistry(file(), 1000);
        assertEquals("1000", run2.findAliasByUuid(u1, URL_A).getMonicker()); //$NON-NLS-1$
        IUuidAliasRegistry.IUuidAlias typed = run2.findAliasByName("1001"); //$NON-NLS-1$
        assertEquals(u2, typed.getUuid());
        assertEquals(URL_A, typed.getRepositoryUrl());
        assertEquals(ItemType.COMPONENT, typed.getItemType());
        // The next free alias continues after the last one allocated (1001), so u3 gets 1002 and
        // no alias is reused.
        assertEquals("1002", run2.createAliasFor(u3, URL_A, ItemType.WORKSPACE).getMonicker()); //$NON-NLS-1$
        try {
            run2.findAliasByName("4321"); //$NON-NLS-1$
            fail();
        } catch (IUuidAliasRegistry.NoSuchAliasException e) {
            // an unknown alias
        }
    }

    @Test
    public void anAliasDiscardedByAnotherRunIsNotWrittenBack() throws Exception {
        UUID discarded = UUID.generate();
        AliasRegistry run1 = new AliasRegistry(file(), 1000);
        run1.createAliasFor(discarded, URL_A, ItemType.WORKSPACE);
        AliasRegistry run2 = new AliasRegistry(file(), 1000);
        // run2 removes the alias from the file while run1 still holds it in memory.
        run2.discard(run2.findAliasByUuid(discarded, URL_A));

        // This save by run1 must merge with the file as it is now: the discarded alias may not
        // come back into the file or stay in run1's own view.
        run1.createAliasFor(UUID.generate(), URL_A, ItemType.WORKSPACE);
        assertNoAlias(run1, discarded, URL_A);
        assertNoAlias(new AliasRegistry(file(), 1000), discarded, URL_A);
    }

    @Test
    public void pastThePerRunLimitItemsAreUnsaved() throws Exception {
        AliasRegistry run1 = new AliasRegistry(file(), 1000);
        // Fills exactly 1000 aliases in a single run.
        for (int i = 0; i < 1000; i++) {
            run1.createAliasFor(UUID.generate(), URL_A, ItemType.WORKSPACE);
        }
        UUID extra = UUID.generate();
        // The item past the limit gets the placeholder monicker "----" instead of a number.
        assertEquals("----", run1.createAliasFor(extra, URL_A, ItemType.WORKSPACE).getMonicker()); //$NON-NLS-1$

        AliasRegistry run2 = new AliasRegistry(file(), 1000);
        // Only the 1000 numbered aliases were saved; the extra item has no entry, and "----" is
        // not stored as a name.
        assertEquals(1000, run2.getAliasCount());
        assertNoAlias(run2, extra, URL_A);
        assertFalse(run2.containsAlias("----")); //$NON-NLS-1$
    }

    @Test
    public void corruptLinesAreSkippedAndDroppedFromTheFile() throws Exception {
        UUID good = UUID.generate();
        String repo = UUID.generate().getUuidValue();
        // Each alias line has six fields: item UUID, four-digit alias, repository UUID, URL, a
        // number and item type. Two header lines come before them.
        Files.write(file().toPath(), ("lastAllocated=1001\nlastRun=3\n" //$NON-NLS-1$
                + good.getUuidValue() + " 1000 " + repo + " " + URL_A + " 2 WORKSPACE\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "garbage line\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
        // Loading skips the unparsable line; the assertion at the end shows the file is rewritten
        // without it.
        AliasRegistry reg = new AliasRegistry(file(), 1000);
        assertEquals(1, reg.getAliasCount());
        assertEquals(good, reg.findAliasByName("1000").getUuid()); //$NON-NLS-1$
        String text = new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8);
        assertFalse(text, text.contains("garbage")); //$NON-NLS-1$
    }

    @Test
    public void aFullRegistryEvictsTheOldestAliasesOfEveryRepository() throws Exception {
        // The repository id comes from the shared repository for URL_B, so these lines match what
        // the registry itself would record for that URL.
        String repoB = RepoUtil.getSharedRepository(URL_B, false).getId().getUuidValue();
        UUID oldest = UUID.generate();
        StringBuilder text = new StringBuilder("lastAllocated=1000\nlastRun=20000\n"); //$NON-NLS-1$
        // Writes 10000 lines so every four-digit alias is in use. (i + 1000) % 10000 gives aliases
        // 1000..9999 for i = 0..8999 and then 0000..0999 for i = 9000..9999. The number field is i
        // + 1, so the line for i = 0 has the lowest number.
        for (int i = 0; i < 10000; i++) {
            String id = i == 0 ? oldest.getUuidValue() : UUID.generate().getUuidValue();
            text.append(id).append(' ').append(String.format("%04d", (i + 1000) % 10000)).append(' ').append(repoB) //$NON-NLS-1$
                    .append(' ').append(URL_B).append(' ').append(i + 1).append(" WORKSPACE\n"); //$NON-NLS-1$
        }
        Files.write(file().toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        AliasRegistry reg = new AliasRegistry(file(), 1000);
        assertEquals(10000, reg.getAliasCount());

        UUID fresh = UUID.generate();
        // With no alias free, one creation evicts 1000 lines. Count: 10000 - 1000 + 1 = 9001. The
        // evicted lines are i = 0..999 (numbers 1..1000, aliases 1000..1999), all in repository B,
        // although the new item is in repository A.
        assertEquals("1000", reg.createAliasFor(fresh, URL_A, ItemType.WORKSPACE).getMonicker()); //$NON-NLS-1$
        assertEquals(9001, reg.getAliasCount());
        assertFalse(reg.containsAlias("1999")); //$NON-NLS-1$
        assertEquals(fresh, reg.findAliasByName("1000").getUuid()); //$NON-NLS-1$
        assertNoAlias(reg, oldest, URL_B);
    }
}
