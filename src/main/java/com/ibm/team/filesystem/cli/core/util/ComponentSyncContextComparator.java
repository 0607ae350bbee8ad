/*
 * Orders component sync contexts by component name, ignoring case.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;

import java.util.Comparator;

public class ComponentSyncContextComparator implements Comparator<IComponentSyncContext> {

    @Override
    public int compare(IComponentSyncContext o1, IComponentSyncContext o2) {
        // A context without a component counts as an empty name, so it sorts before any named one.
        // For example, no component against "Core" gives a negative result.
        String n1 = "", n2 = "";
        if(o1.getComponent() != null) {
        	n1 = o1.getComponent().getName();
        }
        if(o2.getComponent() != null) {
        	n2 = o2.getComponent().getName();
        }
        return String.CASE_INSENSITIVE_ORDER.compare(n1, n2);
    }

}
