package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.repository.common.UUID;

/**
 * An alias for one Repository item.
 */
public interface IAlias {

    /**
     * @return the monicker
     */
    public String getMonicker();

    /**
     * The repositoryURL that item identified by this alias belongs to.
     *
     * @return the repositoryURL
     */
    public String getRepositoryUrl();

    /**
     * The repositoryID that the item identified by this alias belongs to
     *
     * @return the repositoryId
     */
    public UUID getRepositoryId();

    /**
     * The kind of repository item this alias identifies, as a RepoUtil.ItemType.
     */
    public RepoUtil.ItemType getItemType();

    /**
     * The identification string of the item.
     * @return the id of the item
     */
    public String getId();

}
