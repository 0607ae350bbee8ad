/*
 * Copies a fixed set of CLI config entries from the user directory into the local app data config
 * directory, once. The copy runs only when local app data is in use, the target directory does not
 * exist yet, the user directory does exist, and the target can be created. Each entry that exists
 * is then copied by a channel transfer. Copy failures are gathered into one MultiStatus that is
 * logged at the end, instead of stopping the run.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class LocalAppDataMigrator {

    /**
     * Migrate the config files from the user dir (preferences, etc.) to local app data.
     * 
     * @param currentDir
     */
    public static void migrate(FileSystemCore.UserConfigDir currentDir) {
        // Dont migrate if we are not using local app data
        if (!currentDir.isUsingLocalAppData()) {
            return;
        }
        
        // Don't migrate if we already have local app data
        File targetConfigDir = currentDir.getConfigDirAsFile();
        // An existing target means the migration already ran; because the directory is created
        // before any copy, later calls also return here even if some copies failed.
        if (targetConfigDir.exists()) {
            return;
        }
        File userConfigDir = new File(FileSystemCore.USER_DIR);
        if (!userConfigDir.exists()) {
            // Nothing to migrate
            return;
        }
        
        // If mkdirs fails, nothing is copied and nothing is logged.
        if (!targetConfigDir.mkdirs()) {
            // We can't create directories, carry on!
            return;
        }
        
        String[] toMigrate = {"repositories", "repositories.txt", "aliases", "preferences.properties"};
        
        MultiStatus multi = new MultiStatus("com.ibm.team.filesystem.client", 1, Messages.LocalAppDataMigrator_COPY_FAILURE, null);
        
        for (String fileName : toMigrate) {
            File source = new File(userConfigDir, fileName);
            File target = new File(targetConfigDir, fileName);
            
            // Files that don't exist are skipped
            if (source.exists()) {
                FileChannel sourceChannel = null;
                FileChannel targetChannel = null;
                try {
                    target.createNewFile();
                    sourceChannel = new FileInputStream(source).getChannel();
                    targetChannel = new FileOutputStream(target).getChannel();
                    // One transferTo call from position 0 for the source's full length.
                    sourceChannel.transferTo(0, source.length(), targetChannel);
                } catch (IOException e) {
                    // Each failure is recorded against the target path, and the loop moves on to
                    // the next entry.
                    multi.add(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.client", target.getAbsolutePath(), e));
                } finally {
                    try {
                        // The nested finally closes the target channel even when closing the
                        // source channel throws.
                        try {                            
                            if (sourceChannel != null) {
                                sourceChannel.close();
                            }
                        } finally {
                            if (targetChannel != null) {
                                targetChannel.close();
                            }
                        }
                    } catch (IOException e) {
                        // Ignore failures on close
                    }
                }
            }
        }
        
        // Logged only when at least one copy failed.
        if (multi.getChildren().length > 0) {
            LoggingHelper.log(multi);
        }
    }
}
