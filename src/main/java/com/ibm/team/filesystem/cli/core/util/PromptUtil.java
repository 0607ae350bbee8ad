package com.ibm.team.filesystem.cli.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

public class PromptUtil {
	
	/**
	 * Prompt the user
	 * @param prompt prompt
	 * @param mask <code>true</code> to mask the input (passwords);  <code>false</code> shows the input (user name)
	 */
	public static String prompt(String prompt, boolean mask, InputStream stdin, PrintStream stdout) throws IOException {
		// Masked input goes through PasswordReader, which overwrites echoed characters while the
		// user types.
		if (mask) {
			return PasswordReader.run(prompt, stdin, stdout);
		} else {
			stdout.print(prompt);
			// readLine drops the line terminator and returns null at end of stream.
			return readLine(stdin);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			buf.write(b);
		}
		if (b == -1 && buf.size() == 0) {
			return null;
		}
		String line = buf.toString(Charset.defaultCharset().name());
		if (line.endsWith("\r")) {
			line = line.substring(0, line.length() - 1);
		}
		return line;
	}

}
