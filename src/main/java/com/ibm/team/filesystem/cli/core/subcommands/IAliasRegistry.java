package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.repository.common.UUID;

/**
 * Registry of aliases for repository items.
 *
 */
public interface IAliasRegistry {

    /**
     * Create a new IUuidAlias object around a UUID and a repository URL and itemType.
     * @param id UUID of the item we want to create an alias to
     * @param repositoryUrl repository URL where the item belongs to
     * @param itemType RepoUtil.ItemType of the item we want to create an alias to
     * @return the new alias
     */
    public IUuidAliasRegistry.IUuidAlias createAliasFor(UUID id, String repositoryUrl, RepoUtil.ItemType itemType);

    /**
     * Searches the directory for aliases that match uuid and repositoryUrl
     *
     * @param uuid
     * @param repositoryUrl
     * @return the matching alias
     * @throws NoSuchAliasException
     */
    public IUuidAliasRegistry.IUuidAlias findAliasByUuid(String uuid, String repositoryUrl) throws IUuidAliasRegistry.NoSuchAliasException;

    /**
     * Searches the directory for aliases that match uuid and repositoryUrl
     *
     * @param uuid
     * @param repositoryUrl
     * @return the matching alias
     * @throws NoSuchAliasException
     */
    public IUuidAliasRegistry.IUuidAlias findAliasByUuid(UUID uuid, String repositoryUrl) throws IUuidAliasRegistry.NoSuchAliasException;

    /**
     * Searches the directory for aliases that match 'name'
     *
     * @param name
     * @return the matching alias
     * @throws NoSuchAliasException
     */
    public IUuidAliasRegistry.IUuidAlias findAliasByName(String name) throws IUuidAliasRegistry.NoSuchAliasException;

    /**
     * Searches for the string alias that matches 'name'.
     * @param name name that we want to resolve
     * @return returns the alias for 'name'
     * @throws NoSuchAliasException
     */
    public IAlias findStringAliasByName(String name) throws IUuidAliasRegistry.NoSuchAliasException;

    /**
     * Locate the alias for an aliasId.
     * @param id - identifier used for aliasing - may be either a UUID or a user defined string.
     * @throws NoSuchAliasException
     */
    public IAlias findAliasById(String id, String repositoryUrl) throws IUuidAliasRegistry.NoSuchAliasException;

    /**
     * create a new alias object around a aliasId and repositoryUrl and itemType
     * @param aliasId identifier used for aliasing - may be either a UUID or a user defined string.
     * @param repositoryUrl
     * @param itemType RepoUtil.ItemType
     */
    public IAlias createAliasFor(String aliasId, final String repositoryUrl, RepoUtil.ItemType itemType);

    /**
     * Returns a count of the number of aliases.
     * @return the number of aliases
     */
    public int getAliasCount();

}
