// In-process stand-in for the cloud database (part of stubs/): turns the app's values into tree
// data (beans through their getters) and tree data back into beans (through setters or fields).
package com.google.firebase.database;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class Mapper {

	private static final Map<Class<?>, Map<String, AccessibleObject>> READERS = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Map<String, AccessibleObject>> WRITERS = new ConcurrentHashMap<>();

	private Mapper() {
	}

	/** Tree form of a value: maps with String keys, String, Long, Double, Boolean; null for nothing. */
	static Object toTree(final Object value) {
		if (value == null || value instanceof String || value instanceof Boolean) {
			return value;
		} else if (value instanceof Number) {
			final double d = ((Number) value).doubleValue();
			if ((value instanceof Double || value instanceof Float) && (d != Math.rint(d) || Math.abs(d) >= 9.2e18)) {
				return d;
			}
			return ((Number) value).longValue();
		}
		final Map<String, Object> node = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				put(node, String.valueOf(entry.getKey()), toTree(entry.getValue()));
			}
		} else if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				put(node, String.valueOf(node.size()), toTree(item));
			}
		} else {
			try {
				for (Map.Entry<String, AccessibleObject> property : readers(value.getClass()).entrySet()) {
					final AccessibleObject member = property.getValue();
					put(node, property.getKey(), toTree(member instanceof Method ? ((Method) member).invoke(value) : ((Field) member).get(value)));
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot read " + value.getClass().getName(), e);
			}
		}
		return node.isEmpty() ? null : node;
	}

	private static void put(final Map<String, Object> node, final String key, final Object value) {
		if (value != null) {
			node.put(key, value);
		}
	}

	/** Tree data converted to type: Object (plain copy), a scalar, a Map, a List or a bean. */
	static Object toObject(final Object value, final Type type) {
		final Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
				: type instanceof Class ? (Class<?>) type : Object.class;
		if (value == null) {
			return null;
		} else if (raw == Object.class) {
			if (value instanceof Map) {
				// Data whose keys are 0, 1, 2 and so on comes back as a Map here, even when it was
				// written from a List. The real client returns such array-like data as a List.
				return toObject(value, Map.class);
			}
			return value;
		} else if (raw == String.class && !(value instanceof Map)) {
			// Any value that is not a map becomes its text here, so a stored 2L read into a String
			// property gives "2". The real client throws instead of turning a number into a
			// String.
			return String.valueOf(value);
		} else if ((raw == Boolean.class || raw == boolean.class) && value instanceof Boolean) {
			return value;
		} else if (value instanceof Number && (raw.isPrimitive() || Number.class.isAssignableFrom(raw))) {
			final Number number = (Number) value;
			if (raw == Long.class || raw == long.class) {
				return number.longValue();
			} else if (raw == Integer.class || raw == int.class) {
				return number.intValue();
			} else if (raw == Double.class || raw == double.class) {
				return number.doubleValue();
			} else if (raw.isInstance(value)) {
				return value;
			}
		} else if (value instanceof Map) {
			final Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
			if (raw.isAssignableFrom(LinkedHashMap.class)) {
				final Map<String, Object> map = new LinkedHashMap<>();
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					map.put((String) entry.getKey(), toObject(entry.getValue(), args != null ? args[1] : Object.class));
				}
				return map;
			} else if (raw.isAssignableFrom(ArrayList.class)) {
				final List<Object> list = new ArrayList<>();
				for (Object item : ((Map<?, ?>) value).values()) {
					list.add(toObject(item, args != null ? args[0] : Object.class));
				}
				return list;
			} else if (!raw.isPrimitive() && !raw.isInterface() && !raw.getName().startsWith("java.")) {
				return toBean((Map<?, ?>) value, raw);
			}
		}
		throw new IllegalArgumentException("Cannot convert " + value.getClass().getSimpleName() + " to " + raw.getName());
	}

	private static Object toBean(final Map<?, ?> value, final Class<?> type) {
		try {
			final Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			final Object bean = constructor.newInstance();
			final Map<String, AccessibleObject> writers = writers(type);
			for (Map.Entry<?, ?> entry : value.entrySet()) {
				final AccessibleObject member = writers.get(entry.getKey());
				if (member instanceof Method) {
					final Method setter = (Method) member;
					final Object converted = toObject(entry.getValue(), setter.getGenericParameterTypes()[0]);
					if (converted != null || !setter.getParameterTypes()[0].isPrimitive()) {
						setter.invoke(bean, converted);
					}
				} else if (member instanceof Field) {
					final Field field = (Field) member;
					final Object converted = toObject(entry.getValue(), field.getGenericType());
					if (converted != null || !field.getType().isPrimitive()) {
						field.set(bean, converted);
					}
				}
			}
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot make " + type.getName() + " (it needs a constructor without arguments)", e);
		}
	}

	/** Readable properties: public getters (getX, isX) and public fields, none marked @Exclude. */
	private static Map<String, AccessibleObject> readers(final Class<?> type) {
		Map<String, AccessibleObject> readers = READERS.get(type);
		if (readers == null) {
			readers = new LinkedHashMap<>();
			for (Method method : type.getMethods()) {
				final String name = method.getName();
				final boolean getter = (name.startsWith("get") && name.length() > 3)
						|| (name.startsWith("is") && name.length() > 2 && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class));
				if (getter && method.getParameterTypes().length == 0 && method.getReturnType() != void.class && method.getDeclaringClass() != Object.class
						&& !Modifier.isStatic(method.getModifiers()) && !method.isBridge() && !method.isAnnotationPresent(Exclude.class)) {
					readers.put(propertyName(name.substring(name.startsWith("is") ? 2 : 3)), method);
				}
			}
			for (Field field : type.getFields()) {
				if (included(field)) {
					readers.put(field.getName(), field);
				}
			}
			READERS.put(type, readers);
		}
		return readers;
	}

	/** Writable properties: public setters, else fields of any access, none marked @Exclude. */
	private static Map<String, AccessibleObject> writers(final Class<?> type) {
		Map<String, AccessibleObject> writers = WRITERS.get(type);
		if (writers == null) {
			writers = new LinkedHashMap<>();
			for (Method method : type.getMethods()) {
				final String name = method.getName();
				if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1 && !Modifier.isStatic(method.getModifiers())
						&& !method.isBridge() && !method.isAnnotationPresent(Exclude.class) && !writers.containsKey(propertyName(name.substring(3)))) {
					writers.put(propertyName(name.substring(3)), method);
				}
			}
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (included(field) && !writers.containsKey(field.getName())) {
						field.setAccessible(true);
						writers.put(field.getName(), field);
					}
				}
			}
			WRITERS.put(type, writers);
		}
		return writers;
	}

	private static boolean included(final Field field) {
		final int modifiers = field.getModifiers();
		return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isAnnotationPresent(Exclude.class);
	}

	/** The property a getter or setter names: its leading capitals lower-cased (Id_lista -> id_lista). */
	private static String propertyName(final String name) {
		final char[] chars = name.toCharArray();
		for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
			chars[i] = Character.toLowerCase(chars[i]);
		}
		return new String(chars);
	}
}
