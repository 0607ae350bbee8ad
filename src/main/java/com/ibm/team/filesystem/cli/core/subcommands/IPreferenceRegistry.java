package com.ibm.team.filesystem.cli.core.subcommands;

/**
 * Storage mechanism for user preferences.
 */
public interface IPreferenceRegistry {
    /**
     * defaultValue is what the caller gets when the constant has no stored setting.
     */
    boolean getBoolean(String constant, boolean defaultValue);
    int getInteger(String constant, int defaultValue);
}
