package com.ibm.team.filesystem.cli.core.internal;

/**
 * Property conversion properties.
 */
public enum Property {
    /**
     * The order of the constants sets their ordinal() values, so reordering changes any use of
     * those values.
     */
    ALL,
    
    /** Output the property as list of names */
    LIST_NAMES,
    
    /** Output name and value for each attribute */
    NAME_VALUE,
    
    NONE
}
