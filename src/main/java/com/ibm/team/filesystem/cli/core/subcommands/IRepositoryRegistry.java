/*
 * Declares the registry of repository records: lookup by URL, by nickname or by a general target
 * string, plus adding and removing records. Adding and removing can fail with
 * FileSystemClientException.
 */
package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.client.FileSystemClientException;

/**
 * A registry of repository records representing repositories used by the command
 * line.
 * 
 */
public interface IRepositoryRegistry extends Iterable {

    public IRepositoryRecord getRecordByURL(String url);

    public IRepositoryRecord getRecordByNickname(String nick);

    public IRepositoryRecord getRecord(String target);

    /**
     * Builds a record from the URL, nickname and credentials, and returns it.
     */
    public IRepositoryRecord addRecord(String url, String nickname, String username, String password)
            throws FileSystemClientException;

    public void removeRecord(IRepositoryRecord record) throws FileSystemClientException;

}
