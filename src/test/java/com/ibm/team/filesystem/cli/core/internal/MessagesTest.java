/*
 * Loads messages.properties next to the Messages class and compares its keys with the public
 * static String fields of Messages. It also fails when any field's value starts with the text used
 * for a missing message.
 */
package com.ibm.team.filesystem.cli.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Every message has its text: one key for every field of Messages, and a field for every key.
 */
public class MessagesTest {

    @Test
    public void everyFieldHasAKeyAndEveryKeyAField() throws Exception {
        Properties props = new Properties();
        try (InputStream in = Messages.class.getResourceAsStream("messages.properties")) { //$NON-NLS-1$
            props.load(in);
        }
        TreeSet<String> fields = new TreeSet<String>();
        for (Field f : Messages.class.getFields()) {
            // getFields returns only public fields, including inherited ones, so only public
            // static String fields are compared.
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                fields.add(f.getName());
                assertFalse(f.getName(), ((String) f.get(null)).startsWith("NLS missing message")); //$NON-NLS-1$
            }
        }
        // Set equality fails in both directions: a field without a key, or a key without a field.
        assertEquals(fields, new TreeSet<Object>(props.keySet()));
    }
}
