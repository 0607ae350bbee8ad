/*
 * Writes JSON text straight to the configured IndentingPrintStream as calls arrive, instead of
 * building a tree first. A stack of container markers (NONE at the bottom, then OBJECT or ARRAY)
 * makes sure named values go only inside objects and that each end call matches its begin. The
 * needComma flag puts ", " and a newline before every item after the first in a container. Each
 * begin raises the stream indent by INDENT and each end lowers it again. Callers open containers,
 * print values, close them, and finish with end(), which closes whatever is still open.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 
 * Supports printing JSON directly without needing to construct objects in memory
 * 
 */
public class JSONPrinter {

    /**
     * inline colon with padding for human readable
     */
    private static final String COLON = ": ";
    /**
     * inline comma with padding for human readable
     */
    private static final String COMMA = ", ";
    /**
     * String.valueOf on a null Object yields "null", the JSON null literal.
     */
    private static final String NULL = String.valueOf((Object)null);
    private static final String QUOTE = "\"";
    /**
     * number of spaces for indents is 4
     */
    private static int INDENT = 4;
    /**
     * Maps each character that needs a backslash escape to its escaped form; it is filled in the
     * constructor and looked up for each character in writeString.
     */
    private Map<Character, String> escapes = null;
    private static int NONE = 0;
    private static int OBJECT = 1;	
    private static int ARRAY = 2;

    /**
     * Markers of the open containers; peek gives the innermost one.
     */
    private Deque<Integer> state;
    protected IndentingPrintStream out;
    private boolean needComma;
    /**
     * Indent level kept locally and pushed to the stream on every begin and end call.
     */
    private int indent;

    /**
     * constructor
     * 
     * @param config
     */
    public JSONPrinter(IScmClientConfiguration config) {
	escapes = new HashMap<Character, String>();
	escapes.put(new Character('\"'), "\\\""); //$NON-NLS-1$
	escapes.put(new Character('\\'), "\\\\"); //$NON-NLS-1$
	escapes.put(new Character('\b'), "\\b");  //$NON-NLS-1$
	escapes.put(new Character('\t'), "\\t");  //$NON-NLS-1$
	escapes.put(new Character('\n'), "\\n");  //$NON-NLS-1$
	escapes.put(new Character('\f'), "\\f");  //$NON-NLS-1$
	escapes.put(new Character('\r'), "\\r");  //$NON-NLS-1$
	escapes.put(new Character('/'), "\\/");   //$NON-NLS-1$
	state = new LinkedList<Integer>();
	out = config.getOutputStream();
	// Starting from the stream's current indent lines nested output up with text already printed
	// at that level.
	indent = out.getIndent();
	// Base marker so that peek has something to return before the first container is opened; end()
	// pops it too.
	state.push(NONE);
	needComma = false;
    }

    public void beginObject() {
	// Inside an object every member needs a name, so the unnamed form is refused there; at top
	// level or inside an array it delegates with a null name.
	if (state.peek() == OBJECT) {
	    throw new IllegalStateException("Currently printing an object, nested values require a name"); //$NON-NLS-1$
	}
	beginObject(null);
    }

    /**
     * 
     * @param name
     */
    public void beginObject(String name) {
	if (needComma) {
	    out.print(COMMA);
	    out.println();
	}
	// Object members get an indented quoted name and ": " before the brace, while elsewhere only
	// the indent is printed; e.g. beginObject("a") inside an object prints "a": { and a newline.
	if (state.peek() == OBJECT) {
	    if (name == null) {
		throw new IllegalStateException("Not currently printing a json object"); //$NON-NLS-1$
	    }
	    out.printIndent();
	    out.print(QUOTE);
	    out.print(name);
	    out.print(QUOTE);
	    out.print(COLON);
	} else {
	    out.printIndent();
	}
	state.push(OBJECT);
	out.print("{"); //$NON-NLS-1$
	out.println();
	// E.g. the indent goes from 0 to 4, so members print four spaces deeper than the brace.
	out.setIndent(indent += INDENT);
	// Reset so the first member of the new object gets no leading comma.
	needComma = false;
    }

    public void endObject() {
	// pop removes the marker even when it does not match, and only then is the exception thrown.
	if (state.pop() != OBJECT) {
	    throw new IllegalStateException("Not currently printing a json object"); //$NON-NLS-1$
	}
	out.setIndent(indent -= INDENT);
	out.println();
	out.printIndent();
	out.print("}"); //$NON-NLS-1$
	// A closed container counts as a value, so whatever follows it in the parent is preceded by a
	// comma.
	needComma = true;
    }

    public void beginArray() {		
	beginArray(null);
    }

    /**
     * 
     * @param name
     */
    public void beginArray(String name) {
	if (needComma) {
	    out.print(COMMA);
	    out.println();
	}
	// A name is printed only inside an object; a name passed anywhere else is ignored, and then no
	// indent is printed before "[".
	if (state.peek() == OBJECT && name != null) {
	    out.printIndent();		
	    out.print(QUOTE);
	    out.print(name);
	    out.print(QUOTE);
	    out.print(COLON);
	}
	state.push(ARRAY);
	out.print("["); //$NON-NLS-1$
	out.println();
	out.setIndent(indent += INDENT);
	needComma = false;
    }

    public void endArray() {
	if (state.pop() != ARRAY) {
	    throw new IllegalStateException("Not currently printing a json array"); //$NON-NLS-1$
	}
	out.setIndent(indent -= INDENT);
	out.println();
	out.printIndent();
	out.print("]"); //$NON-NLS-1$
	needComma = true;
    }

    /**
     * Closes all open objects and arrays.
     */
    public void end() {
	// Pops markers innermost first, calling endArray or endObject so that each gets its closing
	// bracket and dedent, then drops the NONE marker; the stack is empty afterwards.
	while(state.size() > 0) {
	    int s = state.peek();
	    if (s == ARRAY) {				
		endArray();
	    } else if (s == OBJECT) {
		endObject();
	    } else {
		state.pop();
	    }
	}
	out.println();
    }

    /**
     * 
     * @param value
     */
    public void print(Object value) {
	// Unnamed value, as used for array elements; the container type is not checked here.
	if (needComma) {
	    out.print(COMMA);
	    out.println();
	}		
	writeObject(value);
	needComma = true;
    }

    /**
     * 
     * @param name
     * @param value
     */
    public void print(String name, Object value) {
	// Named values are allowed only directly inside an object.
	if (state.peek() != OBJECT) {
	    throw new IllegalStateException("Not currently printing a json object"); //$NON-NLS-1$
	}
	if (needComma) {
	    out.print(COMMA);
	    out.println();
	}
	out.printIndent();
	out.print(QUOTE);
	out.print(name); 
	out.print(QUOTE);
	out.print(COLON);
	writeObject(value);		
	needComma = true;
    }

    /**
     * 
     * @param value
     */
    private void writeObject(Object value) {
	// Dispatches on runtime type; any type other than null, JSONObject, JSONArray, Boolean, Number
	// or String raises IllegalArgumentException.
	if (value == null) {
	    out.print(NULL);
	} else if ((value instanceof JSONObject) ||
		(value instanceof JSONArray) ||
		(value instanceof Boolean)) {
	    // These types are printed through toString split on newlines: every line but the last ends
	    // with println, and the last is preceded by printIndent so it lines up with the current
	    // level.
	    String[] lines = value.toString().split("\n"); //$NON-NLS-1$
	    for (int i = 0; i < lines.length; i++) {
		if (i < lines.length - 1) {
		    out.println(lines[i]);
		} else {
		    out.printIndent();
		    out.print(lines[i]);
		}
	    }
	} else if (value instanceof Number) {
	    writeNumber((Number)value);		
	} else if (value instanceof String) {
	    writeString((String)value);
	} else {
	    throw new IllegalArgumentException();
	}
    }

    private void writeNumber(Number value) {
	// JSON has no literal for NaN or infinity, so such Float and Double values print as null; all
	// other numbers use toString.
	if (value instanceof Float && (((Float)value).isNaN() || ((Float)value).isInfinite())) {
	    out.print(NULL);
	} else if (value instanceof Double && (((Double)value).isNaN() || ((Double)value).isInfinite())) {
	    out.print(NULL);
	} else {
	    out.print(value.toString());
	}
    }

    /**
     * @param string
     */
    private void writeString(String string) {
	out.print(QUOTE);
	for (Character c : string.toCharArray()) {
	    if (escapes.containsKey(c)) {
		out.print(escapes.get(c));
	    } else if (c >= ' ' && c <= '~') {
		out.print((c).toString());	
	    } else {
		String hex = String.format("\\u%1$4s",Integer.toHexString(c));//$NON-NLS-1$
		out.print(hex.replace(' ', '0'));
	    }
	}
	out.print(QUOTE);
    }
}
