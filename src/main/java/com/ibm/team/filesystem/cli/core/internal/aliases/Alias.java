/*
 * Holds one alias record: a moniker paired with an item id, plus its repository URL and id, item
 * type and last-run timestamp. Every field but lastRun is final. The package-private constructor
 * restores all fields from a saved line, while the public one leaves the moniker null, sets
 * lastRun to zero and uses an UNKNOWN item type. Equality and hashing use only the moniker and id,
 * so records with the same pair in different repositories are equal.
 */
package com.ibm.team.filesystem.cli.core.internal.aliases;

import com.ibm.team.filesystem.cli.core.subcommands.IAlias;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.repository.common.UUID;

public class Alias implements IAlias {
    protected final String moniker;
    protected final String repositoryUrl;
    protected final UUID repositoryId;
    protected final String id;
    protected final RepoUtil.ItemType itemType;
    protected long lastRun;

    protected boolean persist = true;

    Alias(String monicker, String id, String url, UUID repoId, long lastRun, RepoUtil.ItemType itemType) {
        this.moniker = monicker;
        this.id = id;
        this.repositoryUrl = url;
        this.repositoryId = repoId;
        this.lastRun = lastRun;
        this.itemType = itemType;
    }

    public Alias(String uuid, String repoUrl, UUID repoId) {
        this.moniker = null;
        this.id = uuid;
        this.repositoryUrl = repoUrl;
        this.repositoryId = repoId;
        this.lastRun = 0l;
        this.itemType = RepoUtil.ItemType.UNKNOWN;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getMonicker() {
        return moniker;
    }

    @Override
    public String getRepositoryUrl() {
        return repositoryUrl;
    }

    @Override
    public UUID getRepositoryId() {
        return repositoryId;
    }

    @Override
    public RepoUtil.ItemType getItemType() {
        return itemType;
    }

    public long getLastRun() {
        return lastRun;
    }

    /**
     * Returns true if the UUID of the alias is actually a UUID
     */
    public boolean isUUID() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o instanceof IAlias) {
            IAlias other = (IAlias) o;
            // A null moniker matches only another null moniker, and hashCode hashes it as 0,
            // keeping the two methods consistent.
            if ((moniker == null ? other.getMonicker() == null : moniker.equals(other.getMonicker())) && id.equals(other.getId())) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (moniker == null ? 0 : moniker.hashCode()) ^ id.hashCode();
    }

    /**
     * Builds a plain Alias from the current values through the full constructor, so the copy's
     * persist flag starts at its default of true.
     */
    public Alias createCopyForSave() {
        return new Alias(moniker, id, repositoryUrl, repositoryId, lastRun, itemType);
    }

}
