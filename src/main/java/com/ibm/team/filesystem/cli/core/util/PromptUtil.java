package com.ibm.team.filesystem.cli.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
			return new BufferedReader(new InputStreamReader(stdin, Charset.defaultCharset().name())).readLine();
		}
	}

}
