/*
 * Adds to the alias registry a checked exception for a missing alias and an alias type exposing
 * its UUID.
 */
package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.repository.common.UUID;

public interface IUuidAliasRegistry extends IAliasRegistry {
    public class NoSuchAliasException extends Exception { };
    
    interface IUuidAlias extends IAlias {
        public UUID getUuid();
    }

}
