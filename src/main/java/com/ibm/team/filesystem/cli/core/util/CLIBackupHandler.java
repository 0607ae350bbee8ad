/*
 * Records, per shed location, which shareables were backed up, after the base handler has
 * processed each backup. Entries go into a TreeSet ordered by ShareableComparator, so each
 * location's set is sorted and holds no two entries that comparator considers equal. Backups are
 * reported as always enabled.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.utils.ShareableComparator;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class CLIBackupHandler extends BackupDilemmaHandler {
    HashMap<ILocation, SortedSet<IShareable>> saved = new HashMap<ILocation, SortedSet<IShareable>>();
    
    public boolean backupEnabled() {
        return true;
    }
    
    @Override
    public void backedUpInShed(IShareable shareable, ILocation shedLocation) {
        super.backedUpInShed(shareable, shedLocation);
        synchronized(saved) {
            SortedSet<IShareable> sortedSet = saved.get(shedLocation);
            if (sortedSet == null) {
                sortedSet = new TreeSet<IShareable>(ShareableComparator.getInstance());
                saved.put(shedLocation, sortedSet);
            }
            sortedSet.add(shareable);
        }
    }

    /**
     * Returns the live map itself, and callers reading it do not take the lock held while backups
     * are recorded.
     */
    public Map<ILocation, SortedSet<IShareable>> getSaved() {
        return saved;
    }
}
