/*
 * Checks that JSONPrinter output, written through an IndentingPrintStream, parses back as one JSON
 * object, with special characters in strings kept intact and numbers and NaN read back as the
 * assertions expect.
 */
package com.ibm.team.filesystem.cli.core.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.Test;

import com.ibm.team.filesystem.cli.core.JsonCheck;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;

public class JSONPrinterTest {

    @Test
    public void nestedObjectsAndArraysPrintValidJson() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IndentingPrintStream out = new IndentingPrintStream(new PrintStream(bytes, true));
        // The proxy answers every configuration method with the same stream, so whichever accessor
        // JSONPrinter uses for output receives it.
        IScmClientConfiguration config = (IScmClientConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IScmClientConfiguration.class }, (proxy, method, args) -> out);
        JSONPrinter printer = new JSONPrinter(config);
        printer.beginObject();
        printer.beginObject("inner");
        printer.print("text", "a\"b/c\u00e9");
        printer.endObject();
        printer.beginArray("list");
        printer.print(Integer.valueOf(1));
        printer.print(Double.valueOf(Double.NaN));
        printer.end();
        // The whole buffer is parsed as one document, so end() must leave every opened array and
        // object closed.
        Map<?, ?> root = (Map<?, ?>) JsonCheck.parse(bytes.toString());
        assertEquals("a\"b/c\u00e9", ((Map<?, ?>) root.get("inner")).get("text"));
        // NaN has no JSON form, so it must come back as null. The integer 1 reads back as 1.0.
        assertEquals("[1.0, null]", root.get("list").toString());
    }
}
