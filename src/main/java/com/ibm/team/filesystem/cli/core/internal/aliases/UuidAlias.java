/*
 * Alias whose id is also held as a parsed UUID. The registry builds one when UUID.valueOf accepts
 * the id, and uses isUUID to decide which lookup results may be cast to IUuidAlias.
 */
package com.ibm.team.filesystem.cli.core.internal.aliases;

import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.repository.common.UUID;

public class UuidAlias extends Alias implements IUuidAliasRegistry.IUuidAlias {
    
    /**
     * Same value as the string id given to the superclass, so both always agree.
     */
    final UUID uuid;

    UuidAlias(String moniker, UUID uuid, String repositoryUrl, UUID repositoryId, long lastRun, RepoUtil.ItemType itemType) {
        super(moniker, uuid.getUuidValue(), repositoryUrl, repositoryId, lastRun, itemType);
        this.uuid = uuid;
    }

    public UuidAlias(UUID uuid, String repositoryUrl, UUID repositoryId) {
        super(uuid.getUuidValue(), repositoryUrl, repositoryId);
        this.uuid = uuid;
    }
    
    /** Make a copy suitable for writing to disk */
    @Override
    public UuidAlias createCopyForSave() {
        // Copies lastRun as well, so save can rebase the copy's value without changing the cached
        // alias.
        return new UuidAlias(moniker, uuid, repositoryUrl, repositoryId, lastRun, itemType);
    }
    
    @Override
    public UUID getUuid() { return uuid; }

    @Override
    public boolean isUUID() {
        return true;
    }
}
