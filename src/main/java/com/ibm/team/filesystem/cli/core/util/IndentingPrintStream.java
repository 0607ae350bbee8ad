package com.ibm.team.filesystem.cli.core.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Prints lines prefixed with indent spaces. IOExceptions are never thrown to the caller; the last
 * one is kept in exception.
 */
public class IndentingPrintStream {
	
	final OutputStream stream;
	final String newline = System.getProperty("line.separator");
	Exception exception = null;
	int indent;
	
	public IndentingPrintStream(OutputStream stream) {
		this.stream = stream;
		indent = 0;
	}
	
	public IndentingPrintStream(OutputStream stream, int indent){
		this.stream = stream;
		this.indent = indent;
	}
	
	public int getIndent(){
		return indent;
	}
	
	/**
	 * Changes the number of spaces put before each line printed from now on. Streams made earlier
	 * by indent() keep their own indent.
	 */
	public void setIndent(int indent) {
		this.indent = indent;
	}
	
	/**
	 * Prints a message indented by the appropriate indent amount
	 * 
	 * @param s
	 */
	public void println(CharSequence s) {
		// Null input prints nothing, not even a newline.
		if(s == null)
			return;
		try {
			// Each println writes the whole line in one call and then flushes. print does not
			// flush.
			stream.write(createString(s).append(newline).toString().getBytes(Charset.defaultCharset().name()));
			stream.flush();
		} catch (IOException e) {
			exception = e;
		}
	}
	
	public void printIndent() {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<indent; i++) {
			buf.append(" ");
		}
		print(buf);
	}
	
	/**
	 * Writes the text as is, with no indent and no newline, and does not flush.
	 */
	public void print(CharSequence s) {
		if (s == null) return;
		try {
			stream.write(s.toString().getBytes(Charset.defaultCharset().name()));
		} catch (IOException e) {
			exception = e;
		}
	}
	
	/**
	 * Prints a blank line
	 */
	public void println() {
		try {
			stream.write(newline.getBytes(Charset.defaultCharset().name()));
			stream.flush();
		} catch (IOException e) {
			exception = e;
		}
	}
	
	/**
	 * Returns a new stream on the same output with two more spaces. This stream's indent is
	 * unchanged.
	 */
	public IndentingPrintStream indent() {
		return new IndentingPrintStream(stream, indent + 2);
	}
	
	protected StringBuffer createString(CharSequence toWrite) {
		StringBuffer buf = new StringBuffer(indent+toWrite.length());
		for (int i=0; i<indent; i++) {
			buf.append(" ");
		}
		buf.append(toWrite);
		return buf;
	}

}
