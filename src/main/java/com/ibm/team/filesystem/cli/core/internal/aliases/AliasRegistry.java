package com.ibm.team.filesystem.cli.core.internal.aliases;

import com.ibm.team.filesystem.cli.core.CommandLineCore;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IAlias;
import com.ibm.team.filesystem.cli.core.subcommands.IAliasRegistry;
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
 * Provides a mapping from a guaranteed unique String to UUIDs in existence.
 */
public class AliasRegistry implements IAliasRegistry {

    public static final char[] ALPHABET = { '0', '1', '2', '3', '4', '5',
                                            '6', '7', '8', '9' };
    /** length of alias in characters */
    public static final int WIDTH = 4;

    public static final char UNUSABLE_CHAR = '-';

    static {
        // UNUSABLE_CHAR must stay outside ALPHABET so dash monikers never collide with generated
        // ones.
        assert !new String(ALPHABET).contains(new String(new char[] { UNUSABLE_CHAR }));
    }

    
    /** number of items to include in the cache file */
    private int cacheSize = 3000;
    /** maximum number of items to store */
    private int maxCacheSize;

    private final File file;

    /** last value used to generate an alias */
    private long lastAllocated = getMinAllocatedValue();

    private long lastRun;
    /**
     * Starts at Long.MAX_VALUE so the first loaded value becomes the minimum.
     */
    private long lowestLastRun = Long.MAX_VALUE;

    /**
     *  true if the file has been read into memory.
     *  Reset to false when the file has been changed by another process.
     */
    private boolean loaded = false;

    public static final String UNKNOWN_REPOSITORY_URL = "<unknown>"; //$NON-NLS-1$
    /**
     * Entries under this id match lookups for any repository.
     */
    public static final UUID UNKNOWN_REPOSITORY_ID = UUID.valueOf("_R9t0ULhfEduBzK-rvZth-A"); //$NON-NLS-1$

    // Maps the UUID of a repository to its items.
    private HashMap<UUID, HashMap<String, Alias>> repoUuidToAliasesMap = new HashMap<UUID, HashMap<String, Alias>>();

    // indexes into items by monicker
    private HashMap<String, Alias> nameToAliasMap = new HashMap<String, Alias>();
    // Maps the repository URL to a repository UUID to resolve latest UUIDs
    private HashMap<String, UUID> repoUriToRepoUuidMap = new HashMap<String, UUID>();
    // ordered set of items; most recently used first
    private final SortedSet<Alias> sortedAliases = new TreeSet<Alias>(new AliasComparator());

    /** Filesystem lock for coordinating file access across processes (i.e., 2 active scm.exe instances) */
	private FilesystemLock lock = null;
    private static final String ALIASES_FILE_LOCK = "aliases.lck"; //$NON-NLS-1$

	/** Time to wait while trying to acquire the filesystem lock. */
	private static final long LOCK_WAIT = 20000; 
	/** Last modification time of the alias file.
	 *  Used to determine when the file has been modified by another process. */
	private long aliasFileLastModTime = 0; 
	/** Size of the alias file when written by another process.
	 *  Used to determine when the file has been modified by another process. */
	private long aliasFileSize = 0;

	/** Number of aliases generated in the current run of scm.exe; used for detecting if we've
	 *  generated way too many aliases in one command line invocation.      */
	private long aliasesGeneratedInCurrentRun = 0; 

    /**
     * Constructor.
     * 
     * @param file the file containing the alias infrastructure.
     */
    public AliasRegistry(File file, int cacheSize) {
        this.file = file;
        setCacheSize(cacheSize);
        if (file !=null) {
        	// The lock file sits next to the alias file. With a null file no lock is created.
        	lock = new FilesystemLock(new File(file.getParentFile(), ALIASES_FILE_LOCK));
        }
    }

    /** compute the minimum allocated value (inclusive) */
    private long getMinAllocatedValue() { return (long)Math.pow(ALPHABET.length, WIDTH-1); }

    /** compute the maximum possible value (exclusive) */
    private long getMaxAliasValue() { return (long)Math.pow(ALPHABET.length, WIDTH); }

    public void discard(IAlias value) {
        synchronized (sortedAliases) {
        	// The monitor guards this process; the file lock guards against another scm instance.
        	// Loading first keeps save() from overwriting that instance's changes.
        	if (!lock.acquire(LOCK_WAIT, null).isOK()) {
        		throw new IllegalStateException("Could not acquire lock"); //$NON-NLS-1$
        	}
        	try {
	        	load(); // Make sure the current state is loaded
	        	boolean update = false;
	        	IAlias v1 = null; 
    			if (repoUuidToAliasesMap.containsKey(value.getRepositoryId())) {
    				v1 = repoUuidToAliasesMap.get(value.getRepositoryId()).remove(value.getId());
    			}
	            IAlias v2 = nameToAliasMap.remove(value.getMonicker());
	            boolean v3 = sortedAliases.remove(value);
	            // The file is rewritten only when something was actually removed.
	            update = v1 != null || v2 != null || v3;
	            if (update) {
	                save();
	            }
        	} finally {
        		lock.release(null);
        	}
        }
    }

    private void load() {
    	if (loaded) {
    		// Another process's write shows up as a different modification time or length, and
    		// forces a full reload.
    		if (file.lastModified() != aliasFileLastModTime || file.length() != aliasFileSize ) {
    			// If another process has modified the file, we need to reload memory
    			loaded = false;
    			synchronized (sortedAliases) {
    				repoUuidToAliasesMap.clear();
    				nameToAliasMap.clear();
    				sortedAliases.clear();
    			}
    		}
    	}
        if (loaded) {
            return;
        }
        loaded = true;

        synchronized (sortedAliases) {
            try {
                AliasLoader.load(this, file);
            	aliasFileLastModTime = file.lastModified();
            	aliasFileSize = file.length();
            } catch (IOException e) {
            	// File.lastModified() and length() report 0 for a missing file, so a later load
            	// retries only once the file exists.
            	aliasFileLastModTime = 0;
            	aliasFileSize = 0;
            }
        }
    }

    public void save() {
        final Iterator<Alias> iter = sortedAliases.iterator();
        final int count = getCacheSize();
        Enumeration<Alias> enumeration = new Enumeration<Alias>() {
            int i = 0;

            public boolean hasMoreElements() {
                if (i >= count || !iter.hasNext()) {
                    return false;
                }

                return true;
            }

            public Alias nextElement() {
                Alias alias;
            	do {
	            	alias = iter.next();
            	} while (!alias.persist); // Skip unsaveable aliases

            	// Only persisted aliases are counted, so at most cacheSize of them are written, in
            	// sortedAliases order.
            	i++;
                // When lastRun is negative, a copy is written with lastRun rebased so the lowest
                // loaded value becomes 0; values at or below it are written as 0. The in-memory
                // alias keeps its value.
                if (lastRun < 0) {
                    alias = alias.createCopyForSave();
                    if (lowestLastRun < alias.lastRun) {
                        alias.lastRun -= lowestLastRun;
                    } else {
                        alias.lastRun = 0;
                    }
                }
                return alias;
            }
        };

        // Save while holding a lock
        synchronized (sortedAliases) {
            try {
                AliasLoader.save(enumeration, lastAllocated, lastRun < 0 ? Long.MAX_VALUE - lowestLastRun : lastRun, file);
            	// Recording our own write stamp keeps load() from mistaking it for a change by
            	// another process.
            	aliasFileLastModTime = file.lastModified();
            	aliasFileSize = file.length();
            } catch (IOException e) {
                LoggingHelper.log(FileSystemStatusUtil.getStatusFor(IStatus.WARNING, NLS.bind(Messages.UuidAliasRegistry_CouldNotWriteToFile, "aliases"), e)); //$NON-NLS-1$
            }
        }
    }

    /**
     * Adds an id to the registry with a given item type.  Used primarily
     * in the load step to reestablish prior runs.
     */
    protected IAlias createAliasFor(String id, String moniker, String repositoryUrl, UUID repositoryId, long aliasLastRun, RepoUtil.ItemType itemType, boolean save) {
        // With a negative lastRun, a negative stored value is treated as the newest possible
        // (Long.MAX_VALUE), and lowestLastRun tracks the smallest non-negative one for save() to
        // rebase against.
        if (lastRun < 0) {
            if (aliasLastRun < 0) {
                aliasLastRun = Long.MAX_VALUE;
            } else {
                lowestLastRun = Math.min(lowestLastRun, aliasLastRun);
            }
        }
    	Alias v = createAlias(moniker, id, repositoryUrl, repositoryId, aliasLastRun, itemType);
		// Only the first URL seen for a repository UUID is recorded here.
		if (!repoUriToRepoUuidMap.values().contains(repositoryId)) {
			// Keys aren't in map, so add this URIs UUID
			repoUriToRepoUuidMap.put(repositoryUrl, repositoryId);
		}
        synchronized (sortedAliases) {
            assert(!hasId(id, repositoryId)); // sanity check
            assert(!nameToAliasMap.containsKey(moniker)); // sanity check
			HashMap<String, Alias> idMap = repoUuidToAliasesMap.get(repositoryId);
			if (idMap == null) {
				idMap = new HashMap<String, Alias>();
				repoUuidToAliasesMap.put(repositoryId, idMap);
			}
			idMap.put(id, v);
			nameToAliasMap.put(moniker, v);
			sortedAliases.add(v);
			assert(nameToAliasMap.size() == sortedAliases.size()); // sanity check
			// Aliases added with save false are not written and do not count toward the per-run
			// limit of 1000.
			if (save) {
				save();
				aliasesGeneratedInCurrentRun++;
			}
        }
        return v;
    }

	private Alias createAlias(String moniker, String id, String repositoryUrl, UUID repositoryId, long lastRun, RepoUtil.ItemType itemType) {
		Alias v = null;
        try {
        	// An id that parses as a UUID gets a UuidAlias; any other text becomes a plain Alias.
        	v = new UuidAlias(moniker, UUID.valueOf(id), repositoryUrl, repositoryId, lastRun, itemType);
        } catch (IllegalArgumentException e) {
        	v = new Alias(moniker, id, repositoryUrl, repositoryId, lastRun, itemType);
        }
		return v;
	}

    public IAlias createAliasFor(String id, String repositoryUrl, RepoUtil.ItemType itemType) {
		synchronized (sortedAliases) {
			if (!lock.acquire(LOCK_WAIT, null).isOK()) {
	    		throw new IllegalStateException("Could not acquire lock"); //$NON-NLS-1$
	    	}
	    	try {
		    	UUID repositoryId = RepoUtil.getSharedRepository(repositoryUrl, false).getId();
	            load(); // Get the current information into memory cache
	            // Also true when the id is registered under UNKNOWN_REPOSITORY_ID.
	            if (hasId(id, repositoryId)) {
	                throw new IllegalArgumentException("Monicker for " + id + " @ " + repositoryUrl + " already exists: " + repoUuidToAliasesMap.get(repositoryId).get(id).getMonicker()); //$NON-NLS-1$
	            }
	
	            // The moniker is WIDTH dashes, "----", which a generated alias can never be
	            // because '-' is outside ALPHABET. It is marked not to persist, so save() skips
	            // it.
	            if (aliasesGeneratedInCurrentRun >= 1000) {
	            	// Too many aliases were generated in this invocation: don't save to the aliases file
	            	// and give every further request an alias of dashes.
		            String unusableMonicker = StringUtil.pad(new StringBuffer(), WIDTH, UNUSABLE_CHAR).toString();
		            Alias retval = (Alias)createAliasFor(id, unusableMonicker, repositoryUrl, repositoryId, lastRun, itemType, false);
		            retval.persist = false;
		            return retval;
	            }
	            
	            // maxCacheSize is always 10^4 = 10000, the number of possible monikers. Once full,
	            // the cacheSize entries at the end of sortedAliases are dropped to make room.
	            if (sortedAliases.size() >= maxCacheSize) {
	            	// Remove from cache the cacheSize number items at bottom of list, each from its own repository's map
	                for (int i = 0; i < cacheSize; i++) {
	                    IAlias last = sortedAliases.last();
	                    HashMap<String, Alias> uuidMap = repoUuidToAliasesMap.get(last.getRepositoryId());
	                    if (uuidMap != null) {
	                        uuidMap.remove(last.getId());
	                    }
	                    nameToAliasMap.remove(last.getMonicker());
	                    sortedAliases.remove(last);
	                }
	                LoggingHelper.log(FileSystemStatusUtil.getStatusFor(IStatus.WARNING, Messages.UuidAliasRegistry_RolloverWarning, null));
	            }
	            String candidate = null;
	            // 10^4 = 10000 tries cover every counter value once, skipping monikers already in
	            // use.
	            long maxTries = (long)Math.pow(ALPHABET.length, WIDTH);
	
	            for (int count = 0; count < maxTries; count++) {
	                candidate = generateAlias();
	                if (!nameToAliasMap.containsKey(candidate)) {
	                    break;
	                }
	            }
	
	            return createAliasFor(id, candidate, repositoryUrl, repositoryId, lastRun, itemType, true);
	    	} finally {
	    		lock.release(null);
	    	}
		}
    }

	/** Returns true if the id is in the alias registry for the given repository uuid or
	 *  if it's in the alias registry with the UNKNOWN_REPOSITORY_URL which means any
	 *  repository can use it. 
	 */
	private boolean hasId(String id, UUID repositoryId) {
		HashMap<String, Alias> uuidMap = new HashMap<String, Alias>();
		if (repoUuidToAliasesMap.containsKey(UNKNOWN_REPOSITORY_ID)) {
			uuidMap.putAll(repoUuidToAliasesMap.get(UNKNOWN_REPOSITORY_ID));
		}
		if (repoUuidToAliasesMap.containsKey(repositoryId)) {
			uuidMap.putAll(repoUuidToAliasesMap.get(repositoryId));
		}
		if (uuidMap.containsKey(id)) {
			return true;
		} else {
			return false;
		}
	}

    private String generateAlias() {
        // Values run from 10^3 = 1000 up to 10^4 = 10000 (exclusive). At a multiple of 10000, acc
        // is 0; e.g. at 10000 the counter moves to 11001 and the alias is "1001". So a moniker
        // never starts with '0' once lastAllocated is at least 1000.
        long acc = lastAllocated++ % getMaxAliasValue();
        if (acc == 0) { // has rolled over
        	if (Long.MAX_VALUE - lastAllocated > getMinAllocatedValue()) {
        		// then jump to the next level
        		lastAllocated += getMinAllocatedValue();
    		} else {
    			// reset to low end
    			lastAllocated = getMinAllocatedValue();
    		}
        	acc = lastAllocated++ % getMaxAliasValue();
        } else if (lastAllocated == Long.MAX_VALUE) {
        	lastAllocated = getMinAllocatedValue();
        }
        int SIZE = WIDTH - 1;
        char[] newName = new char[WIDTH];
        // Writes acc most significant digit first; e.g. acc 1234 gives powers 1000, 100, 10, 1 and
        // the moniker "1234".
        for (int i = SIZE; i >= 0; i--) {
            long power = (long)Math.pow(ALPHABET.length, i);
                newName[SIZE - i] = ALPHABET[(int)(acc / power)];
                acc = acc % power;
        }
        return new String(newName);
    }

    public IAlias findStringAliasByName(String name) throws IUuidAliasRegistry.NoSuchAliasException {
    	synchronized (sortedAliases) {
			// Acquires only when the lock is not already held.
			if (!lock.isAcquired())
				if (!lock.acquire(LOCK_WAIT, null).isOK()) {
					throw new IllegalStateException("Could not acquire lock"); //$NON-NLS-1$
				}
			try {
		        load();
		        Alias v = nameToAliasMap.get(name);
		        if (v == null) throw new IUuidAliasRegistry.NoSuchAliasException();
		
		        // If the configuration now knows a different URL for the alias's repository, the
		        // updated copy replaces it; otherwise the alias is only marked as most recently
		        // used.
		        Alias updatedAlias = validateAndUpdateRepositoryId(v);
		        if (updatedAlias != null) {
		        	updateAndIncrement(v, updatedAlias);
		        	v = updatedAlias;
		        } else {
		        	increment(v);
		        }
		        return v;
			} finally {
				lock.release(null);
			}
		}
    }

    /** If the value not most recently used, make it so. */
    private void increment(Alias v) {
    	synchronized (sortedAliases) {
	        // A negative lastRun is recorded as 0. Nothing is reordered or saved when the value is
	        // unchanged.
	        long value = lastRun < 0 ? 0 : lastRun;
	        if (v.lastRun != value) {
	            // Removed before lastRun changes and re-added after, so the sorted set places it
	            // by its new value.
	            sortedAliases.remove(v);
	            v.lastRun = value;
	            sortedAliases.add(v);
	            save();
	        }
    	}
    }

    /** Replace the value with the updated alias marked as most recently used, and save it. */
    private void updateAndIncrement(Alias v, Alias updatedAlias) {
    	synchronized (sortedAliases) {
    		assert updatedAlias != null;
	        long value = lastRun < 0 ? 0 : lastRun;
	        // updatedAlias is always a new copy, so it takes the value's place in every index even
	        // when the run value is unchanged.
	        sortedAliases.remove(v);
	        HashMap<String, Alias> idMap = repoUuidToAliasesMap.get(v.getRepositoryId());
	        if (idMap != null) {
	            idMap.remove(v.getId());
	        }
	        idMap = repoUuidToAliasesMap.get(updatedAlias.getRepositoryId());
	        if (idMap == null) {
	            idMap = new HashMap<String, Alias>();
	            repoUuidToAliasesMap.put(updatedAlias.getRepositoryId(), idMap);
	        }
	        idMap.put(updatedAlias.getId(), updatedAlias);
	        nameToAliasMap.put(updatedAlias.getMonicker(), updatedAlias);
	        updatedAlias.lastRun = value;
	        updatedAlias.persist = v.persist;
	        sortedAliases.add(updatedAlias);
	        save();
    	}
    }

	// Returns a copy of the alias with the repository URL known to the configuration, or null if it is unchanged
	private Alias validateAndUpdateRepositoryId(Alias v) {
		Alias rtn = null;
		IScmClientConfiguration config = CommandLineCore.getConfig();
		String strVal = null;
		// No configuration, a FileSystemException, or the same URL all leave the alias unchanged
		// and return null.
		if (null != config) {
			try {
				strVal = config.getRepositoryURI(v.getRepositoryId(), v.getRepositoryUrl());
			} catch (FileSystemException e) {
				// Fine, handled below.
			}
		}
		if (strVal != null && !strVal.equals(v.getRepositoryUrl())) {
			// Recreate the alias with the updated URL
			rtn = createAlias(v.getMonicker(), v.getId(), strVal, v.getRepositoryId(), v.getLastRun(), v.getItemType());
			// Lets a later findAliasById with this URL resolve the repository without a
			// connection.
			repoUriToRepoUuidMap.put(strVal, v.getRepositoryId());
		}
		return rtn;
	}

    public IAlias findAliasById(String id, String repositoryUrl) throws IUuidAliasRegistry.NoSuchAliasException {
    	synchronized (sortedAliases) {
			if (!lock.acquire(LOCK_WAIT, null).isOK()) {
				throw new IllegalStateException("Could not acquire lock"); //$NON-NLS-1$
			}
			try {
		        load();
		        UUID repositoryId = null;
		        
		        if (repositoryUrl != null) {
		        	try {
		        	    repositoryId = RepoUtil.getSharedRepository(repositoryUrl, false).getId();
		        	} catch (Exception e) {
		        		// Any failure to reach or parse the repository falls back to the
		        		// URL-to-UUID map, then to UNKNOWN_REPOSITORY_ID.
		        		repositoryId = null; // No connection to repository or not a URL; fall back to test cache map below.
		        	}
		        	if (null == repositoryId) {
		        		// No connection possible to repository or not a URL; Determine what repository it was from previously
		        		repositoryId = repoUriToRepoUuidMap.get(repositoryUrl);
		        	}
		        }
		        
		        if (null == repositoryId) {
		        	// We don't know what repository this request was for,
		        	// so we don't know who to look up the items for.
		        	repositoryId = UNKNOWN_REPOSITORY_ID;
		        }
	
		        HashMap<String, Alias> idMap = new HashMap<String, Alias>();
				// Compared by identity: only the constant assigned just above takes this branch.
				// If several repositories hold the same id, which one is found is undefined.
				if (repositoryId == UNKNOWN_REPOSITORY_ID) {
		    		// We don't know the repository, so we could be looking for something in any
		    		// repository item list. So merge the items of every repository.
		    		for (UUID uuidKey : repoUuidToAliasesMap.keySet()) {
		    			idMap.putAll(repoUuidToAliasesMap.get(uuidKey));
		    		}
				} else {
					// We know the repository, so put any UNKNOWN_REPOSITORY_ID ids in for perspective
					if (repoUuidToAliasesMap.containsKey(UNKNOWN_REPOSITORY_ID)) {
						idMap.putAll(repoUuidToAliasesMap.get(UNKNOWN_REPOSITORY_ID));
					}
					if (repoUuidToAliasesMap.containsKey(repositoryId)) {
						// Added after the unknown entries, so the repository's own alias wins for
						// the same id.
						idMap.putAll(repoUuidToAliasesMap.get(repositoryId));
					}
				}

		        Alias v = null;
				if (idMap.containsKey(id)) {
					v = idMap.get(id);
				}
				
		        if (v == null) throw new IUuidAliasRegistry.NoSuchAliasException();

		        // An alias recorded under the unknown repository is rebuilt with the repository
		        // now resolved for this URL.
		        if (repositoryUrl != null && v.getRepositoryId().equals(UNKNOWN_REPOSITORY_ID)) {
	                // The alias was created when the repository ID was unknown;
	                // update the alias.
	                Alias updatedAlias = createAlias(v.getMonicker(), v.getId(), repositoryUrl, repositoryId, v.getLastRun(), v.getItemType());
	                updateAndIncrement(v, updatedAlias);
	                v = updatedAlias;
		        } else {
			        Alias updatedAlias = validateAndUpdateRepositoryId(v);
			        if (updatedAlias != null) {
			        	updateAndIncrement(v, updatedAlias);
			        	v = updatedAlias;
			        } else {
			        	increment(v);
			        }
		        }
		        return v;
			} finally {
				lock.release(null);
			}
		}
    }

    public int getAliasCount() {
    	synchronized (sortedAliases) {
	        load();
	        return sortedAliases.size();
    	}
    }

    SortedSet<Alias> getSorted() {
    	synchronized(sortedAliases) {
	        load();
	        // Returns the live set, not a copy.
	        return sortedAliases;
    	}
    }

    public int getCacheSize() { return cacheSize; }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
        // The limit is fixed at 10^4 = 10000 whatever cacheSize is; cacheSize only bounds the save
        // and the eviction batch.
        this.maxCacheSize = (int)Math.pow(ALPHABET.length, WIDTH); // compute the maximum possible
    }

    public long getLastAllocated() { return lastAllocated; }

    public void setLastAllocated(long last) { lastAllocated = last; }

    public boolean containsAlias(String alias) {
        synchronized (sortedAliases) {
            load();
            return nameToAliasMap.containsKey(alias);
        }
    }

    public void setLastRun(long run) {
        // Stored one higher: run -1 gives 0, and Long.MAX_VALUE wraps to Long.MIN_VALUE.
        this.lastRun = run + 1;
    }

    public IUuidAliasRegistry.IUuidAlias createAliasFor(UUID uuid, String repositoryUrl, RepoUtil.ItemType itemType) {
        return (IUuidAliasRegistry.IUuidAlias)createAliasFor(uuid.getUuidValue(), repositoryUrl, itemType);
    }

    public IUuidAliasRegistry.IUuidAlias findAliasByName(String name) throws IUuidAliasRegistry.NoSuchAliasException {
        Alias retval = (Alias)findStringAliasByName(name);
        // A name that maps to a non-UUID alias is reported as missing.
        if (retval.isUUID()) return (IUuidAliasRegistry.IUuidAlias)retval;
        throw new IUuidAliasRegistry.NoSuchAliasException();
    }

    public IUuidAliasRegistry.IUuidAlias findAliasByUuid(String uuidText, String repositoryUrl) throws IUuidAliasRegistry.NoSuchAliasException {
        // Malformed text fails here with IllegalArgumentException before any lookup.
        UUID.valueOf(uuidText); // Check for valid UUID
        Alias retval = (Alias)findAliasById(uuidText, repositoryUrl);
        if (retval.isUUID()) return (IUuidAliasRegistry.IUuidAlias)retval;
        throw new IUuidAliasRegistry.NoSuchAliasException();
    }

    public IUuidAliasRegistry.IUuidAlias findAliasByUuid(UUID uuid, String repositoryUrl) throws IUuidAliasRegistry.NoSuchAliasException {
        return (IUuidAliasRegistry.IUuidAlias)findAliasById(uuid.getUuidValue(), repositoryUrl);
    }
}
