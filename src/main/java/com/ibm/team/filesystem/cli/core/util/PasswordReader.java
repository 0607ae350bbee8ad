/*
 * Prints a prompt, then reads one line of input while a background thread keeps writing
 * backspace-space pairs to the output to blank out what the terminal echoes. run starts that
 * thread before reading. It stops and joins the thread in finally, so masking has ended before the
 * text is returned, even after a read error.
 */
package com.ibm.team.filesystem.cli.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackReader;
import java.nio.charset.Charset;

public class PasswordReader {

	public static void main(String[] args) throws IOException {
		String pw = PasswordReader.run("password:", System.in, System.out);
		System.out.println("got: " + pw);
	}
	
	/**
	 * After one leading space, it writes "\b " about every millisecond until stop() clears the
	 * volatile flag. A failed write ends the thread quietly.
	 */
	private static class Overwriter implements Runnable {

		Thread thread;
		private OutputStream out;
		volatile boolean running = true;

		public Overwriter(OutputStream out) {
			this.out = out;
		}

		public void start() {
			thread = new Thread(this);
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.setName("Password masker");
			thread.start();
		}

		public void stop() throws InterruptedException {
			running = false;
			thread.join();
		}

		public void run() {
			try {
				out.write(" ".getBytes(Charset.defaultCharset().name()));
			} catch (IOException ex) {
				return;
			}
			// keep overwriting the echoed character while the password is typed
			while (running) {
				try {
					out.write("\b ".getBytes(Charset.defaultCharset().name()));
					out.flush();
				} catch (IOException ex) {
					return;
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException ex) {
				}
			}
		}
	}	
	
	
	public static String run(String prompt, InputStream input, OutputStream output) throws IOException {
		final StringBuffer text = new StringBuffer();
		final PushbackReader in = new PushbackReader(new InputStreamReader(input, Charset.defaultCharset().name()));
		output.write(prompt.getBytes(Charset.defaultCharset().name()));
		output.flush();
		Overwriter overwriter = new Overwriter(output);
		overwriter.start();
		try {
			while (true) {
				int c = in.read();
				// A line ends at '\n', at end of input, or at '\r' followed by '\n' or end of
				// input. A lone '\r' is kept, and the character after it is pushed back to be read
				// next.
				if (c == -1 || c == '\n') {
					break;
				}
				if (c == '\r') {
					int next = in.read();
					if (next == '\n' || next == -1) {
						break;
					}
					in.unread(next);
				}
				text.append((char) c);
			}
		} catch (IOException ioe) {
			// ignore, just return what we have
		} finally {
			if (overwriter != null) {
				try {
					overwriter.stop();
				} catch (InterruptedException ie) {
					// ignore
				}
			}
		}
		return text.toString();
	}

}
