/* Stand-in for the outside filesystem library's file content description (reached via IFileItem.getContent()). */
package com.ibm.team.filesystem.common;

public interface IFileContent {
	/** The line delimiter the content is stored with. */
	FileLineDelimiter getLineDelimiter();
}
