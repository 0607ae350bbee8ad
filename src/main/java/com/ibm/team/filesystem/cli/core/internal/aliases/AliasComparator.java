/*
 * Orders aliases by lastRun, newest first, so lastRun 5 sorts before 3; equal timestamps fall back
 * to ascending moniker order.
 */
package com.ibm.team.filesystem.cli.core.internal.aliases;

import java.util.Comparator;

class AliasComparator implements Comparator<Alias> {
    @Override
    public int compare(Alias o1, Alias o2) {
        if (o1.getLastRun() == o2.getLastRun()) {
            return o1.getMonicker().compareTo(o2.getMonicker());
        } else if (o1.getLastRun() > o2.getLastRun()) {
            return -1;
        } else {
            return 1;
        }
    }
}
