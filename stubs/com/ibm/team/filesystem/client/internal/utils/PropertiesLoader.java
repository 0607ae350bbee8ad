/* Stand-in for the outside filesystem client's PropertiesLoader: reads a properties stream into a map. */
package com.ibm.team.filesystem.client.internal.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;

public final class PropertiesLoader {

	private PropertiesLoader() {
	}

	/**
	 * Reads java.util.Properties syntax from in, decoded with encoding, and puts every entry into
	 * target. The stream is not closed.
	 *
	 * @param maxBytes the most bytes to read, or a negative number for no limit
	 * @param monitor may be null
	 */
	public static void load(Map<String, String> target, InputStream in, String encoding, long maxBytes, IProgressMonitor monitor)
			throws IOException {
		InputStream source = maxBytes < 0 ? in : new BoundedInputStream(in, maxBytes);
		Properties props = new Properties();
		props.load(new InputStreamReader(source, encoding));
		for (String name : props.stringPropertyNames()) {
			target.put(name, props.getProperty(name));
		}
	}

	private static final class BoundedInputStream extends InputStream {
		private final InputStream in;
		private long remaining;

		BoundedInputStream(InputStream in, long limit) {
			this.in = in;
			this.remaining = limit;
		}

		@Override
		public int read() throws IOException {
			if (remaining <= 0) {
				return -1;
			}
			int b = in.read();
			if (b >= 0) {
				remaining--;
			}
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (remaining <= 0) {
				return -1;
			}
			int n = in.read(b, off, (int) Math.min(len, remaining));
			if (n > 0) {
				remaining -= n;
			}
			return n;
		}
	}
}
