/*
 * Holds a change-set JSON object in a private field with no accessors.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.repository.common.json.JSONObject;

public class ChangeSetState {
    private JSONObject changeSetJson;
}
