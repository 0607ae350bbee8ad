/*
 * Keeps an on-disk registry of short numeric names for item UUIDs, grouped by repository id. In
 * memory it mirrors the registry in three structures: repoUuidMap for lookup by repository and
 * UUID, nameMap for lookup by name, and the comparator-ordered sorted set that decides what save
 * writes and what a rollover drops. Each public lookup or change takes the aliases.lck file lock
 * and calls load, which re-reads the file when its timestamp or length differs from the last read
 * or write. It then works on the maps and calls save when something changed. The monitor on sorted
 * guards the maps within a process, while the file lock coordinates processes sharing the
 * directory.
 */
package com.ibm.team.filesystem.cli.core.internal.aliases;

import com.ibm.team.filesystem.cli.core.CommandLineCore;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.utils.FilesystemLock;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.filesystem.cli.core.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Registry which caches UUID to aliases.
 * Aliases are unique, human friendly names that are associated with an UUID.
 */
public class UuidAliasRegistry implements IUuidAliasRegistry {
    /**
     * Generated names are WIDTH characters drawn from ALPHABET, giving 10^4 = 10000 possible
     * names; the same count sets maxCacheSize and the retry bound in createAliasFor.
     */
    public static final char[]     ALPHABET               = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    public static final int        WIDTH                  = 4;
    public static final char       UNUSABLE_CHAR          = '-';

    static {
        // Because UNUSABLE_CHAR is outside ALPHABET, a name made of it can never equal a generated
        // name, which the non-persisted overflow alias in createAliasFor depends on.
        assert !new String(ALPHABET).contains(new String(new char[] {UNUSABLE_CHAR }));
    }

    public static final UUID       UNKNOWN_REPOSITORY_ID  = UUID.valueOf("_R9t0ULhfEduBzK-rvZth-A"); //$NON-NLS-1$
    public static final String     UNKNOWN_REPOSITORY_URL = "<unknown>"; //$NON-NLS-1$

    /**
     * Maximum number of persisted entries save writes, and the number of entries a rollover
     * removes; the constructor overwrites this default.
     */
    private int                    cacheSize              = 3000;
    /**
     * Always 10000 once setCacheSize has run, whatever cacheSize is; reaching it triggers a
     * rollover.
     */
    private int                    maxCacheSize;

    private final File             file;

    /**
     * Value of the current run, assigned to aliases as they are used.
     **/
    private long                   lastRun;

    /**
     * keeps the lowest alias last run value for the aliases in the file
     * if there are currently no aliases, it will be Long.MAX_VALUE
     */
    private long                   lowestLastRun          = Long.MAX_VALUE;

    /**
     * keeps track of highest monicker value allocated
     */
    private long                   lastAllocated          = (long) Math.pow(ALPHABET.length, WIDTH - 1);
    /**
     * Set before AliasLoader runs, so a failed read is not repeated until the file's timestamp or
     * length no longer match the recorded values.
     */
    private boolean                loaded                 = false;

    /**
     * Repository id to (item UUID to alias). Aliases whose repository could not be resolved are
     * stored under UNKNOWN_REPOSITORY_ID and are matched by lookups for every repository.
     */
    private HashMap<UUID, HashMap<UUID, UuidAlias>> repoUuidMap   = new HashMap<UUID, HashMap<UUID, UuidAlias>>();
    /**
     * Name to alias; names are unique across all repositories, so this single map serves every
     * repository.
     */
    private HashMap<String, UuidAlias> nameMap   = new HashMap<String, UuidAlias>();
    
    /**
     * Map to support multiple repository urls leading to the same repositoryId
     */
    private HashMap<String, UUID> repoUriToUuidMap  = new HashMap<String, UUID>();
    /**
     * Holds the same aliases as nameMap, in comparator order. Its monitor guards all in-memory
     * state; save writes from its head, and a rollover removes from its tail.
     */
    private final SortedSet<UuidAlias>      sorted     = new TreeSet<UuidAlias>(new AliasComparator());

    /**
     * Lock file beside the aliases file, so registries built on files in the same directory share
     * one lock.
     */
    private FilesystemLock         lock = null;
    private static final String    ALIASES_FILE_LOCK = "aliases.lck"; //$NON-NLS-1$
    
    /**
     * Long to wait for the lock in milliseconds.
     */
    private final static long LOCK_WAIT = 20 * 1000;

    /**
     * Timestamp and length recorded after the last successful read or write; load compares them
     * with the file to notice writes by other processes.
     */
    private long aliasFileLastModTime = 0;
    private long aliasFileSize = 0;
    
    /**
     * Counts aliases created with saving on this instance; once it reaches the per-run maximum,
     * further new aliases are kept in memory only.
     */
    private long aliasesGeneratedInCurrentRun = 0;
    private static final long MAX_NUMBER_OF_NEW_ALIASES_WRITTEN_PER_RUN = 1000;

    /**
     * setCacheSize runs first because it also fixes maxCacheSize, which the rollover check in
     * createAliasFor reads.
     */
    public UuidAliasRegistry(File f, int cacheSize) {
        this.file = f;
        setCacheSize(cacheSize);

        if (f != null) {
        lock = new FilesystemLock(new File(f.getParentFile(), ALIASES_FILE_LOCK));
        }
    }

    /**
     * Removes the alias from all three structures under the file lock, reloading first so the
     * removal applies to the file's current content. The file is rewritten only when at least one
     * structure held the alias, so discarding an unknown alias leaves the file untouched.
     */
    public void discard(IUuidAlias alias) {
        synchronized (sorted) {
            if (!lock.acquire(LOCK_WAIT, null).isOK()) {
                throw new IllegalStateException("Could not acquire lock"); //$NON-NLS-1$
            }

            try {
                load();

                IUuidAlias fromUuid = null;
                if (repoUuidMap.containsKey(alias.getRepositoryId())) {
                    fromUuid = repoUuidMap.get(alias.getRepositoryId()).remove(alias.getUuid());
                }
                final IUuidAlias fromAlias = nameMap.remove(alias.getMonicker());
                // TreeSet.remove locates the element through the comparator, not through equals.
                final boolean inSorted = sorted.remove(alias);

                if (fromUuid != null || fromAlias != null || inSorted) {
                    save();
                }
            } finally {
                lock.release(null);
            }
        }
    }

    /**
     * Reloads from scratch rather than merging: on a detected change the maps are emptied before
     * AliasLoader is handed this registry to refill.
     */
    private void load() {
        /** if file has changed on disk, then reload all aliases */
        if (loaded && (file.lastModified() != aliasFileLastModTime || file.length() != aliasFileSize)) {
            loaded = false;
            synchronized (sorted) {
                repoUuidMap.clear();
                nameMap.clear();
                sorted.clear();
            }
        }

        if (loaded) {
            return;
        }

        loaded = true;

        synchronized (sorted) {
            try {
                AliasLoader.load(this, file);
                aliasFileLastModTime = file.lastModified();
                aliasFileSize = file.length();
            }
            catch(IOException e){
                // Zeroes match what java.io.File reports for a missing file, so a missing file is
                // not re-read on every call, while an existing unreadable file differs and is
                // tried again next time.
                aliasFileLastModTime = 0;
                aliasFileSize = 0;
            }          
        }
    }

    /**
     * Writes at most cacheSize persisted aliases in sorted order, skipping those with persist
     * false, together with lastAllocated and a run value. The enumeration reads the live set
     * lazily, so the write must happen while the monitor on sorted is held, which the block below
     * provides.
     */
    public void save() {
        final Iterator<UuidAlias> iter = sorted.iterator();
        final int count = getCacheSize();

        final Enumeration<UuidAlias> enumeration = new Enumeration<UuidAlias>() {

            int i = 0;

            public boolean hasMoreElements() {
                return i < count && iter.hasNext();
            }

            public UuidAlias nextElement() {
                UuidAlias next;
                // skip over non-persistent aliases
                do {
                    next = iter.next();
                } while (!next.persist);

                i++;
                
                // With a negative run counter, copies are written so the in-memory aliases keep
                // their absolute values: with lowestLastRun 100, an alias at 150 is saved as 50,
                // and one at or below 100 is saved as 0.
                if (lastRun < 0) {
                    next = next.createCopyForSave();
                    if (lowestLastRun < next.lastRun) {
                        next.lastRun -= lowestLastRun;
                    }
                    else {
                        next.lastRun = 0;
                    }
                }

                return next;
            }

        };

        synchronized (sorted) {
            try {
                // With a negative counter the header run value is Long.MAX_VALUE - lowestLastRun;
                // otherwise it is the current counter.
                AliasLoader.save(enumeration, lastAllocated, lastRun < 0 ? Long.MAX_VALUE - lowestLastRun : lastRun, file);
                aliasFileLastModTime = file.lastModified();
                aliasFileSize = file.length();
            } catch (IOException e) {
                // A write failure is only logged; the recorded timestamp and length keep their
                // previous values, so a later load may see a mismatch and reload.
                LoggingHelper.log(FileSystemStatusUtil.getStatusFor(IStatus.WARNING, NLS.bind(Messages.UuidAliasRegistry_CouldNotWriteToFile, "aliases"), e)); //$NON-NLS-1$
            }
        }
    }

    /**
     * Takes no file lock of its own; the public overload calls it with the lock already held. A
     * duplicate UUID or name is checked only by assertions.
     */
    public IUuidAlias createAliasFor(UUID uuid, String name, String repositoryURI, UUID repositoryId, long lastRun, RepoUtil.ItemType itemType, boolean saveAliases) {
        /**
         * When the run counter is unset, track the lowest last run so that
         * saved values can be stored relative to it
         */
        if (this.lastRun < 0) {
            // Under a negative counter, a negative incoming run becomes Long.MAX_VALUE, and a real
            // run lowers lowestLastRun; for example, runs 40 then 25 leave it at 25.
            if (lastRun < 0) {
                lastRun = Long.MAX_VALUE;
            }
            else {
                lowestLastRun = Math.min(lowestLastRun, lastRun);
            }
        }
        UuidAlias created = new UuidAlias(name, uuid, repositoryURI, repositoryId, lastRun, itemType);
        // A URI is recorded only for a repository id that no URI maps to yet, so the first URI
        // seen for an id keeps the mapping.
        if (!repoUriToUuidMap.values().contains(repositoryId)) {
            repoUriToUuidMap.put(repositoryURI, repositoryId);
        }
        synchronized (sorted) {
            assert !hasUuid(uuid, repositoryId);
            assert !nameMap.containsKey(name);

            final HashMap<UUID, UuidAlias> uuidMap;
            if (!repoUuidMap.containsKey(repositoryId)) {
                uuidMap = new HashMap<UUID, UuidAlias>();
                repoUuidMap.put(repositoryId, uuidMap);
            }
            else {
                uuidMap = repoUuidMap.get(repositoryId);
            }
            uuidMap.put(uuid, created);
            nameMap.put(name, created);
            sorted.add(created);
            assert nameMap.size() == sorted.size();
            
            if (saveAliases) {
                save();
                // Only creations that were saved count toward the per-run limit.
                aliasesGeneratedInCurrentRun++;
            }
        }
        return created;
    }

    /**
     * Resolves the repository id from the URL and refuses a UUID already named for that repository
     * or for the unknown repository. It then allocates the next free numeric name and creates and
     * saves the alias.
     */
    public IUuidAlias createAliasFor(UUID uuid, String repositoryUrl, RepoUtil.ItemType itemType) {
        synchronized (sorted) {
            if (!lock.acquire(LOCK_WAIT, null).isOK()) {
                throw new IllegalStateException("Could not acquire lock"); //$NON-NLS-1$
            }

            try {
                final UUID repositoryId = RepoUtil.getSharedRepository(repositoryUrl, false).getId();
                load();

                if (hasUuid(uuid, repositoryId)) {
                    throw new IllegalArgumentException("Monicker for " + uuid.getUuidValue() //$NON-NLS-1$
                            + " @ " + repositoryUrl //$NON-NLS-1$
                            + " already exists: " + repoUuidMap.get(repositoryId).get(uuid).getMonicker()); //$NON-NLS-1$
                }

                // After 1000 saved creations on this instance, the alias is named with
                // UNUSABLE_CHAR and marked not to persist. save therefore skips it, and the file
                // stops growing for the rest of the run.
                if (aliasesGeneratedInCurrentRun >= MAX_NUMBER_OF_NEW_ALIASES_WRITTEN_PER_RUN) {
                    UuidAlias unsaved = (UuidAlias) createAliasFor(uuid, StringUtil.pad(new StringBuffer(), WIDTH, UNUSABLE_CHAR).toString(), repositoryUrl, repositoryId, lastRun, itemType, false);
                    unsaved.persist = false;
                    return unsaved;
                }

                // Rollover: once the set holds 10000 aliases, cacheSize entries (3000 by default)
                // are dropped from the tail of the sorted order, freeing their names for reuse.
                if (sorted.size() >= maxCacheSize) {
                    for (int i = 0; i < cacheSize; i++) {
                        final IUuidAlias toDelete = sorted.last();

                        final HashMap<UUID, UuidAlias> ownMap = repoUuidMap.get(toDelete.getRepositoryId());
                        if (ownMap != null) {
                            ownMap.remove(toDelete.getUuid());
                        }
                        nameMap.remove(toDelete.getMonicker());
                        sorted.remove(toDelete);
                    }
                    LoggingHelper.log(FileSystemStatusUtil.getStatusFor(IStatus.WARNING, Messages.UuidAliasRegistry_RolloverWarning, null));
                }

                String newName = null;
                // Bounded by the number of distinct names, and lastAllocated advances by one per
                // try, so each name is tried at most once; the loop stops at the first name not in
                // nameMap.
                final long maxTries = (long) Math.pow(ALPHABET.length, WIDTH);

                for (int i = 0; i < maxTries; i++) {
                    newName = generateAlias();
                    if (!nameMap.containsKey(newName)) {
                        break;
                    }
                }
                return createAliasFor(uuid, newName, repositoryUrl, repositoryId, lastRun, itemType, true);
            } finally {
                lock.release(null);
            }
        }
    }

    /**
     * Merges the unknown-repository aliases with the given repository's, so a UUID recorded
     * without a known repository counts as present for every repository.
     */
    private boolean hasUuid(UUID uuid, UUID repositoryId) {
        HashMap<UUID, UuidAlias> uuidMap = new HashMap<UUID, UuidAlias>();
        if (repoUuidMap.containsKey(UNKNOWN_REPOSITORY_ID)) {
            uuidMap.putAll(repoUuidMap.get(UuidAliasRegistry.UNKNOWN_REPOSITORY_ID));
        }
        if (repoUuidMap.containsKey(repositoryId)) {
            uuidMap.putAll(repoUuidMap.get(repositoryId));
        }
        if (uuidMap.containsKey(uuid)) {
            return true;
        }
        return false;
    }

    /**
     * Turns lastAllocated modulo 10000 into four ALPHABET digits, most significant first, then
     * advances it. For example, 1234 gives "1234" and 10005 gives "0005". SIZE equals WIDTH - 1,
     * the highest digit position.
     */
    private String generateAlias() {
        long acc = lastAllocated++ % (long) Math.pow(ALPHABET.length, WIDTH);

        final int SIZE = 3;
        char[] newName = new char[WIDTH];

        for (int i = SIZE; i >= 0; i--) {
            final long power = (long) Math.pow(ALPHABET.length, i);
            newName[SIZE - i] = ALPHABET[(int) (acc / power)];
            acc = acc % power;
        }
        // Restarts at 1000 before the increment above could overflow.
        if (lastAllocated == Long.MAX_VALUE) {
            lastAllocated = 1000;
        }
        return new String(newName);
    }

    public IUuidAlias findAliasByName(String name) throws NoSuchAliasException {
        synchronized (sorted) {
            // The lock is acquired only when it is not already held, but the finally block
            // releases it in either case.
            if (!lock.isAcquired() && !lock.acquire(LOCK_WAIT, null).isOK()) {
                throw new IllegalStateException("Could not acquire lock"); //$NON-NLS-1$
            }

            try {
                load();
                final UuidAlias existing = nameMap.get(name);
                if (existing == null) {
                    throw new NoSuchAliasException();
                }
                final UuidAlias updatedAlias = validateAndUpdateRepositoryUrl(existing);
                if (updatedAlias != null) {
                    updateAndIncrement(existing, updatedAlias);
                    return updatedAlias;
                }
                increment(existing);
                return existing;
            } finally {
                lock.release(null);
            }
        }
    }

    /**
     * Sets the alias's run to the current counter, or 0 when the counter is negative. TreeSet
     * finds elements by comparator position, so the alias is taken out before lastRun changes and
     * put back after. Saving only on a change keeps repeated lookups in one run from rewriting the
     * file.
     */
    private void increment(UuidAlias existing) {
        synchronized (sorted) {
            long actualRun = lastRun < 0 ? 0 : lastRun;
            if (existing.lastRun != actualRun) {
                sorted.remove(existing);
                existing.lastRun = actualRun;
                sorted.add(existing);
                save();
            }
        }
    }

    /**
     * Replaces existing with updatedAlias, which may belong under another repository id, copying
     * its persist flag and setting the current run. nameMap needs no removal because both share
     * the monicker, so the put overwrites the old entry.
     */
    private void updateAndIncrement(UuidAlias existing, final UuidAlias updatedAlias) {
        synchronized (sorted) {
            assert updatedAlias != null;
            long actualRun = lastRun < 0 ? 0 : lastRun;

            if (existing != updatedAlias || existing.lastRun != actualRun) {
                sorted.remove(existing);
                HashMap<UUID, UuidAlias> uuidMap = repoUuidMap.get(existing.getRepositoryId());
                if (uuidMap != null) {
                    uuidMap.remove(existing.getUuid());
                }
                uuidMap = repoUuidMap.get(updatedAlias.getRepositoryId());
                if (uuidMap == null) {
                    uuidMap = new HashMap<UUID, UuidAlias>();
                    repoUuidMap.put(updatedAlias.getRepositoryId(), uuidMap);
                }
                updatedAlias.lastRun = actualRun;
                updatedAlias.persist = existing.persist;
                uuidMap.put(updatedAlias.getUuid(), updatedAlias);
                nameMap.put(updatedAlias.getMonicker(), updatedAlias);
                sorted.add(updatedAlias);
                save();
            }
        }
    }
    
    /**
     * Asks the CLI configuration for the current URI of the alias's repository id; a missing
     * configuration or a lookup failure keeps the stored URL. Returns a new alias carrying the
     * changed URL and records that URL in repoUriToUuidMap, or null when the URL is unchanged; the
     * existing alias is never modified here.
     */
    private UuidAlias validateAndUpdateRepositoryUrl(UuidAlias existing) {
        UuidAlias updatedAlias = null;
        IScmClientConfiguration config = CommandLineCore.getConfig();
        String updatedRepoUrl = null;
        if (config != null) {
            try {
                updatedRepoUrl = config.getRepositoryURI(existing.getRepositoryId(), existing.getRepositoryUrl());
            } catch (FileSystemException e) {
            }        
        }
        if (updatedRepoUrl != null && !updatedRepoUrl.equals(existing.getRepositoryUrl())) {
            updatedAlias = new UuidAlias(existing.getMonicker(), existing.getUuid(), updatedRepoUrl, existing.getRepositoryId(), existing.getLastRun(), existing.getItemType());
            repoUriToUuidMap.put(updatedRepoUrl, existing.getRepositoryId());
        }
        return updatedAlias;
    }

    public IUuidAlias findAliasByUuid(String uuid, String repositoryUrl) throws NoSuchAliasException {
        return findAliasByUuid(UUID.valueOf(uuid), repositoryUrl);
    }

    /**
     * Resolves the repository id from the shared repository first, then from URLs seen earlier,
     * and falls back to UNKNOWN_REPOSITORY_ID. Any exception from the first lookup is ignored so
     * the remembered URLs can still resolve the id.
     */
    public IUuidAlias findAliasByUuid(UUID uuid, String repositoryUrl) throws NoSuchAliasException {
        synchronized (sorted) {
            if (!lock.acquire(LOCK_WAIT, null).isOK()) {
                throw new IllegalStateException("Could not acquire lock"); //$NON-NLS-1$
            }

            try {
                load();

                UUID repositoryId = null;
                if (repositoryUrl != null) {
                    try {
                        repositoryId = RepoUtil.getSharedRepository(repositoryUrl, false).getId();
                    }
                    catch (Exception e) {
                    }
                    if (repositoryId == null) {
                        repositoryId = repoUriToUuidMap.get(repositoryUrl);
                    }
                }
                if (repositoryId == null) {
                    repositoryId = UNKNOWN_REPOSITORY_ID;
                }
                final HashMap<UUID, UuidAlias> uuidMap = new HashMap<UUID, UuidAlias>();
                // With no repository resolved, aliases of all repositories are searched, and a
                // UUID under several repositories resolves to whichever map HashMap iteration
                // merges last. Otherwise the given repository's entries are merged after the
                // unknown ones, so they win on a shared UUID.
                if (repositoryId == UuidAliasRegistry.UNKNOWN_REPOSITORY_ID) {
                    for (final UUID uuidKey : repoUuidMap.keySet()) {
                        uuidMap.putAll(repoUuidMap.get(uuidKey));
                    }
                }
                else {
                    if (repoUuidMap.containsKey(UuidAliasRegistry.UNKNOWN_REPOSITORY_ID)) {
                        uuidMap.putAll(repoUuidMap.get(UuidAliasRegistry.UNKNOWN_REPOSITORY_ID));
                    }
                    if (repoUuidMap.containsKey(repositoryId)) {
                        uuidMap.putAll(repoUuidMap.get(repositoryId));
                    }
                }
                UuidAlias existing = null;
                if (uuidMap.containsKey(uuid)) {
                    existing = uuidMap.get(uuid);
                }

                if (existing == null) {
                    throw new NoSuchAliasException();
                }
                
                // An alias stored without a repository is rebound to the repository the caller
                // supplied, so later lookups find it under that id and URL.
                if (repositoryUrl != null && existing.getRepositoryId().equals(UuidAliasRegistry.UNKNOWN_REPOSITORY_ID)) {
                    final UuidAlias updatedAlias = new UuidAlias(existing.getMonicker(), existing.getUuid(), repositoryUrl, repositoryId, existing.getLastRun(), existing.getItemType());
                    updateAndIncrement(existing, updatedAlias);
                    return updatedAlias;
                }
                
                final UuidAlias updatedAlias = validateAndUpdateRepositoryUrl(existing);
                if (updatedAlias != null) {
                    updateAndIncrement(existing, updatedAlias);
                    return updatedAlias;
                }
                increment(existing);

                return existing;
            } finally {
                lock.release(null);
            }
        }
    }

    public int getAliasCount() {
        synchronized (sorted) {
            load(); // make sure that all aliases have been loaded
            return sorted.size();
        }
    }

    /**
     * Returns the live set itself rather than a copy, so later changes to the registry show
     * through it.
     */
    SortedSet<UuidAlias> getSorted() {
        synchronized (sorted) {
            load(); // make sure that all aliases have been loaded
            return sorted;
        }
    }

    public int getCacheSize() {
        return cacheSize;
    }

    /**
     * maxCacheSize does not depend on the argument; it is always 10000 names.
     */
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
        maxCacheSize = (int) Math.pow(ALPHABET.length, WIDTH);
    }

    public long getLastAllocated() {
        return lastAllocated;
    }

    public void setLastAllocated(long last) {
        lastAllocated = last;
    }

    public boolean containsAlias(String alias) {
        synchronized (sorted) {
            load(); // make sure that all aliases have been loaded
            return nameMap.containsKey(alias);
        }
    }

    /**
     * Stores l + 1, so setLastRun(5) makes the current run 6 and setLastRun(-1) makes it 0. Only l
     * of -2 or less gives the negative counter that save and createAliasFor treat specially.
     */
    public void setLastRun(long l) {
        this.lastRun = l + 1;
    }
}
