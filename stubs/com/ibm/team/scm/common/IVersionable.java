/* Stand-in for the outside source-control library's versionable (file, folder, link) state. */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItem;

public interface IVersionable extends IVersionableHandle, IItem {
}
