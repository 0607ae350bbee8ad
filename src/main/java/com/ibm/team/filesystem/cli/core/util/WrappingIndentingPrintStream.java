package com.ibm.team.filesystem.cli.core.util;

import java.io.OutputStream;

/**
 * Indenting stream that wraps over-long lines at a fixed width. Each line written by println is
 * broken at whitespace so that, with its indent, it stays shorter than the width; every piece gets
 * the same indent. A word longer than the space left is cut. Text written with print is not
 * wrapped.
 */
public class WrappingIndentingPrintStream extends IndentingPrintStream {

	private final int width;

	public WrappingIndentingPrintStream(OutputStream stream, int width) {
		super(stream);
		this.width = width;
	}

	public WrappingIndentingPrintStream(OutputStream stream, int indent, int width) {
		super(stream, indent);
		this.width = width;
	}

	/**
	 * Embedded line breaks are kept: each line of the text is wrapped on its own. When the space
	 * left after the indent is below {@link StringUtil#MIN_WRAP_LIMIT}, lines are printed unwrapped.
	 */
	@Override
	public void println(CharSequence s) {
		if (s == null)
			return;
		String[] lines = s.toString().split("\r\n|\n|\r", -1); //$NON-NLS-1$
		for (String line : lines) {
			if (line.length() == 0) {
				super.println(line);
				continue;
			}
			for (String piece : StringUtil.wrap(line, width - indent)) {
				super.println(piece);
			}
		}
	}

	/**
	 * New wrapping stream on the same output with two more spaces of indent and the same width.
	 */
	@Override
	public WrappingIndentingPrintStream indent() {
		return new WrappingIndentingPrintStream(stream, indent + 2, width);
	}
}
