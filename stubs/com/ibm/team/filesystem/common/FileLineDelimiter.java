/* Stand-in for the outside filesystem library's line delimiter kinds of stored file content. */
package com.ibm.team.filesystem.common;

public enum FileLineDelimiter {
	/** Content is stored with LF and converted to the platform delimiter on load. */
	LINE_DELIMITER_PLATFORM,
	LINE_DELIMITER_LF,
	LINE_DELIMITER_CR,
	LINE_DELIMITER_CRLF;

	/** The delimiter of this platform: CRLF, CR or LF, from the JVM's line separator. */
	public static FileLineDelimiter getPlatformDelimiter() {
		String separator = System.lineSeparator();
		if ("\r\n".equals(separator)) { //$NON-NLS-1$
			return LINE_DELIMITER_CRLF;
		}
		if ("\r".equals(separator)) { //$NON-NLS-1$
			return LINE_DELIMITER_CR;
		}
		return LINE_DELIMITER_LF;
	}
}
