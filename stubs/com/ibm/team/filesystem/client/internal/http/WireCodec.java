/*
 * Part of the stand-in for the outside filesystem client's daemon: turns the parameter and result
 * objects of the REST interfaces into the text of a request or answer and back, field by field
 * (strings, numbers, booleans, enums, arrays, lists and objects made of them), as properties text.
 */
package com.ibm.team.filesystem.client.internal.http;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * Converts REST parameter and result objects to and from Properties text by reflection. put
 * flattens a value under a key: a scalar or enum name goes under the key itself, an array or
 * collection writes its elements under "key.0", "key.1" and so on plus the count under "key#", and
 * any other object writes an empty "key#" marker plus each field under "key.field". get reads the
 * same layout back, building objects through newInstance and setting the non-static, non-transient
 * fields that fields finds. toText and fromText wrap Properties store and load.
 */
public final class WireCodec {

	private WireCodec() {
	}

	public static String toText(Properties p) {
		StringWriter w = new StringWriter();
		try {
			p.store(w, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return w.toString();
	}

	public static Properties fromText(String text) {
		Properties p = new Properties();
		try {
			p.load(new StringReader(text));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return p;
	}

	/** Writes value of the given type under key; a null value writes nothing. */
	public static void put(Properties p, String key, Object value, Type type) {
		if (value == null) {
			return;
		}
		Class<?> c = value.getClass();
		if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
			p.setProperty(key, value.toString());
		} else if (value instanceof Enum) {
			p.setProperty(key, ((Enum<?>) value).name());
		} else if (c.isArray()) {
			int n = Array.getLength(value);
			p.setProperty(key + "#", Integer.toString(n)); //$NON-NLS-1$
			for (int i = 0; i < n; i++) {
				put(p, key + "." + i, Array.get(value, i), c.getComponentType()); //$NON-NLS-1$
			}
		} else if (value instanceof Collection) {
			Type element = elementType(type);
			int i = 0;
			for (Object o : (Collection<?>) value) {
				put(p, key + "." + i++, o, element); //$NON-NLS-1$
			}
			p.setProperty(key + "#", Integer.toString(i)); //$NON-NLS-1$
		} else {
			p.setProperty(key + "#", ""); //$NON-NLS-1$ //$NON-NLS-2$
			for (Field f : fields(c)) {
				try {
					put(p, key + "." + f.getName(), f.get(value), f.getGenericType()); //$NON-NLS-1$
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Reads a value of the given type from under key; null (or a primitive's default) if absent. */
	public static Object get(Properties p, String key, Type type) throws ReflectiveOperationException {
		Class<?> c = raw(type);
		String s = p.getProperty(key);
		if (c == String.class) {
			return s;
		} else if (c == boolean.class || c == Boolean.class) {
			return s == null ? (c.isPrimitive() ? Boolean.FALSE : null) : Boolean.valueOf(s);
		} else if (c == int.class || c == Integer.class) {
			return s == null ? (c.isPrimitive() ? Integer.valueOf(0) : null) : Integer.valueOf(s);
		} else if (c == long.class || c == Long.class) {
			return s == null ? (c.isPrimitive() ? Long.valueOf(0) : null) : Long.valueOf(s);
		} else if (c.isEnum()) {
			return s == null ? null : enumValue(c, s);
		}
		String count = p.getProperty(key + "#"); //$NON-NLS-1$
		if (count == null) {
			return null;
		}
		if (c.isArray()) {
			int n = Integer.parseInt(count);
			Object array = Array.newInstance(c.getComponentType(), n);
			for (int i = 0; i < n; i++) {
				Array.set(array, i, get(p, key + "." + i, c.getComponentType())); //$NON-NLS-1$
			}
			return array;
		} else if (Collection.class.isAssignableFrom(c)) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0, n = Integer.parseInt(count); i < n; i++) {
				list.add(get(p, key + "." + i, elementType(type))); //$NON-NLS-1$
			}
			return list;
		}
		Object o = newInstance(c);
		for (Field f : fields(c)) {
			Object v = get(p, key + "." + f.getName(), f.getGenericType()); //$NON-NLS-1$
			if (v != null) {
				f.set(o, v);
			}
		}
		return o;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object enumValue(Class<?> c, String name) {
		return Enum.valueOf((Class) c, name);
	}

	/** Through the no-argument constructor, or else the first one, given default arguments. */
	private static Object newInstance(Class<?> c) throws ReflectiveOperationException {
		Constructor<?>[] ctors = c.getDeclaredConstructors();
		Constructor<?> chosen = ctors[0];
		for (Constructor<?> ctor : ctors) {
			if (ctor.getParameterCount() == 0) {
				chosen = ctor;
			}
		}
		Class<?>[] types = chosen.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			args[i] = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0) : null;
		}
		chosen.setAccessible(true);
		return chosen.newInstance(args);
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> result = new ArrayList<Field>();
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
					f.setAccessible(true);
					result.add(f);
				}
			}
		}
		return result;
	}

	private static Class<?> raw(Type type) {
		if (type instanceof ParameterizedType) {
			return raw(((ParameterizedType) type).getRawType());
		}
		return type instanceof Class ? (Class<?>) type : Object.class;
	}

	private static Type elementType(Type collectionType) {
		if (collectionType instanceof ParameterizedType) {
			return ((ParameterizedType) collectionType).getActualTypeArguments()[0];
		}
		return String.class;
	}
}
