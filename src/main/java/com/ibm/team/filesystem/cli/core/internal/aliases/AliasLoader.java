/*
 * Reads and writes the alias file as UTF-8 text. load skips blank lines and lines starting with
 * '#', and passes the first lastAllocated and lastRun settings to the registry. Every other line
 * goes to parseLine, which registers an alias through createAliasFor. If any line is rejected, the
 * registry is told to save, so the file is rewritten without that line. save writes the header,
 * both counters and one whitespace-separated line per alias, in the layout parseLine reads back.
 */
package com.ibm.team.filesystem.cli.core.internal.aliases;

import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.repository.common.UUID;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliasLoader {

    private static String ENCODING = "UTF-8"; //$NON-NLS-1$
    private static String LAST_ALLOCATED_LINE = "lastAllocated="; //$NON-NLS-1$
    /**
     * Only digits are accepted after the equals sign, so a parsed value is never negative and
     * readNumber can use -1 to mean no match.
     */
    private static Pattern LAST_ALLOCATED_REGEX = Pattern.compile("lastAllocated\\s*=\\s*(\\d+)"); //$NON-NLS-1$
    private static String LAST_RUN_LINE = "lastRun="; //$NON-NLS-1$
    private static Pattern LAST_RUN_REGEX = Pattern.compile("lastRun\\s*=\\s*(\\d+)"); //$NON-NLS-1$

    static final String VERSION_PREAMBLE = "### Jazz UUID Aliases "; //$NON-NLS-1$
    private static final String NOT_UUID = "<not_uuid>"; //$NON-NLS-1$

    public static void load(AliasRegistry lookup, File file) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ENCODING));
        boolean corrupted = false;
        try {
            String line;
            boolean hasLastAllocated = false;
            boolean hasLastRun = false;
            long lastAllocated;
            long lastRun;

            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // The header written by save begins with '#', so it is skipped here and its
                // version number is never checked.
                if (line.length() == 0 || line.startsWith("#")) { //$NON-NLS-1$
                    continue;
                }
                // Each setting is taken only once. A later line of the same kind goes to
                // parseLine, where "lastRun=9" is a single token and counts as corrupted.
                if ( ! hasLastAllocated && -1 != (lastAllocated = readNumber(line, LAST_ALLOCATED_REGEX)) ) {
                    lookup.setLastAllocated(lastAllocated);
                    hasLastAllocated = true;
                    continue;
                }
                if ( ! hasLastRun && -1 != (lastRun = readNumber(line, LAST_RUN_REGEX)) ) {
                    lookup.setLastRun(lastRun);
                    hasLastRun = true;
                    continue;
                }
                // OR-ing keeps corrupted true once any line has been rejected.
                corrupted |= parseLine(line, lookup);
            }
        } finally {
            reader.close();
        }
        // Runs only after the reader is closed in the finally block. Rejected lines registered
        // nothing, so they are left out of what is saved.
        if (corrupted) {
            /* write out the aliases file so it no longer has corrupted lines */
            lookup.save();
        }
    }

    /**
     * Returns the captured number when the whole trimmed line matches, so "lastRun = 42" gives 42.
     * A line that does not match, or digits too large for a long, gives -1.
     */
    private static long readNumber(String line, Pattern regex) {
        Matcher matcher = regex.matcher(line.trim());
        if ( matcher.matches() ) {
            String number = matcher.group(1);
            if (number != null) {
                try {
                    return Long.valueOf(number);
                } catch (NumberFormatException e) {
                    if (AliasLoader.class.getClass().desiredAssertionStatus()) {
                        e.printStackTrace();
                    }
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Parse a line from the UUIDAlias file
     *
     * Version 1: id monicker lastRun
     *
     * Version 2: id monicker repoId repoUrl lastRun <itemType> <alternate id>
     *
     * The <alternate id> is used in place of the primary id when the primary
     * id is not a uuid.
     *
     * @param line    The line to parse
     * @return        If we need to update the backing aliases file
     */
    private static boolean parseLine(String line, AliasRegistry lookup) {
        line = line.trim();
        String[] matches = line.split("\\s+"); //$NON-NLS-1$
        // Token counts 3, 5, 6 and 7 are the accepted layouts. A count of 4 or any other count
        // marks the line corrupted and registers nothing.
        switch (matches.length) {
            case 3:
            case 5:
            case 6:
            case 7: {

                String id;
                final String monicker;
                final UUID repositoryId;
                final String repositoryUrl;
                final long lastRun;
                RepoUtil.ItemType itemType = RepoUtil.ItemType.UNKNOWN;
                // Version 1 lines carry no repository, so the alias gets
                // AliasRegistry.UNKNOWN_REPOSITORY_ID and the URL text "<unknown>".
                if (matches.length == 3) {
                    id = matches[0];
                    monicker = matches[1];
                    repositoryId = AliasRegistry.UNKNOWN_REPOSITORY_ID;
                    repositoryUrl = "<unknown>";
                    try {
                        lastRun = Long.valueOf(matches[2]);
                    } catch (NumberFormatException ex) {
                        // A lastRun that is not a number, or a repository id that does not parse,
                        // returns true at once and drops the whole line.
                        return true;
                    }
                } else {
                    id = matches[0];
                    monicker = matches[1];
                    try {
                        repositoryId = UUID.valueOf(matches[2]);
                    } catch (IllegalArgumentException ex) {
                        return true;
                    }
                    repositoryUrl = matches[3];
                    try {
                        lastRun = Long.valueOf(matches[4]);
                    } catch (NumberFormatException ex) {
                        return true;
                    }
                    // An unrecognised item type name falls back to UNKNOWN without marking the
                    // line corrupted. The name is upper-cased with the English locale, so
                    // "unknown" matches UNKNOWN.
                    if(matches.length >= 6) {
                        try {
                            itemType = RepoUtil.ItemType.valueOf(matches[5].toUpperCase(Locale.ENGLISH));
                        } catch(IllegalArgumentException ex) {
                            itemType = RepoUtil.ItemType.UNKNOWN;
                        }
                    }
                    // The seventh field replaces the first. Given a valid repository id r,
                    // "<not_uuid> m r url 10 UNKNOWN abc" registers id "abc", which is how save's
                    // placeholder lines are read back.
                    if(matches.length >= 7) {
                        id = matches[6];
                    }
                }
                lookup.createAliasFor(id, monicker, repositoryUrl, repositoryId, lastRun, itemType, false);
                break;
            }
            default:
                return true;
        }

        return false;
    }

    /**
     * Writes the preamble followed by 1, then the lastAllocated and lastRun lines, then one line
     * per alias. Fields are joined by single spaces and parseLine splits on whitespace, so a
     * moniker, URL or id containing whitespace would not read back as the same record.
     */
    public static void save(Enumeration<Alias> aliases, long lastAllocated, long lastRun, File file) throws IOException {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), ENCODING)));
            writer.print(AliasLoader.VERSION_PREAMBLE);
            writer.println(1);

            writer.print(AliasLoader.LAST_ALLOCATED_LINE);
            writer.println(lastAllocated);
            writer.print(AliasLoader.LAST_RUN_LINE);
            writer.println(lastRun);
            while (aliases.hasMoreElements()) {
                Alias alias = aliases.nextElement();
                StringBuffer buf = new StringBuffer();
                // A UUID alias gives a 6-field line. Otherwise the id column holds the placeholder
                // and the id is appended as a seventh field.
                if(alias.isUUID()) {
                    buf.append(alias.getId());
                } else {
                    buf.append(AliasLoader.NOT_UUID);
                }
                buf.append(" ");
                buf.append(alias.getMonicker());
                buf.append(" ");
                // Written with getUuidValue and read back by parseLine with UUID.valueOf. A value
                // that fails to parse makes the line corrupted on the next load.
                buf.append(alias.getRepositoryId().getUuidValue());
                buf.append(" ");
                buf.append(alias.getRepositoryUrl());
                buf.append(" ");
                buf.append(alias.getLastRun());
                buf.append(" ");
                buf.append(alias.getItemType().toString());
                if(!alias.isUUID()) {
                    buf.append(" ");
                    buf.append(alias.getId());
                }
                writer.println(buf.toString());
            }
            writer.flush();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
