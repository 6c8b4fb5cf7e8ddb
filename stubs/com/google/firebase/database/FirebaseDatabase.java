// In-process stand-in for the cloud database (part of stubs/): one JSON-like tree per process,
// started from seed.json (or read from the file named by the system property
// firebase.database.file, which is rewritten after each change so that processes share it),
// with listeners called on the main looper after each change that reaches them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

	private static final String FILE_PROPERTY = "firebase.database.file";

	/** Key order of the cloud: keys that are 32-bit integers first, by value, then the rest as text. */
	static final Comparator<String> KEY_ORDER = (a, b) -> {
		final Integer intA = intKey(a);
		final Integer intB = intKey(b);
		if (intA != null && intB != null) {
			return intA.compareTo(intB);
		} else if (intA != null || intB != null) {
			return intA != null ? -1 : 1;
		}
		return a.compareTo(b);
	};

	private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
	private static final Object LOCK = new Object();
	private static final List<Registration> REGISTRATIONS = new ArrayList<>();

	private static boolean loaded;
	/** The whole tree: maps (in KEY_ORDER) of values, never changed in place; null when empty. */
	private static Object root;
	private static File file;
	private static long fileStamp;
	private static long fileLength;

	private FirebaseDatabase() {
	}

	public static FirebaseDatabase getInstance() {
		return INSTANCE;
	}

	public DatabaseReference getReference() {
		return new DatabaseReference("");
	}

	/**
	 * Test hook of the stand-in (no such call in the real client): drops every listener and makes
	 * the next use read the tree again from firebase.database.file, or from the seed.
	 */
	public static void reset() {
		synchronized (LOCK) {
			for (Registration registration : REGISTRATIONS) {
				registration.active = false;
			}
			REGISTRATIONS.clear();
			loaded = false;
			root = null;
		}
	}

	static void write(final String path, final Object value) {
		synchronized (LOCK) {
			refresh();
			root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
			if (file != null) {
				save();
			}
			changed();
		}
	}

	static void addListener(final Query query, final Object listener) {
		synchronized (LOCK) {
			refresh();
			final Registration registration = new Registration(query, listener);
			REGISTRATIONS.add(registration);
			registration.deliver(query.select(root));
		}
	}

	static void removeListener(final Query query, final Object listener) {
		synchronized (LOCK) {
			for (Iterator<Registration> iterator = REGISTRATIONS.iterator(); iterator.hasNext(); ) {
				final Registration registration = iterator.next();
				if (registration.listener == listener && registration.query.sameAs(query)) {
					registration.active = false;
					iterator.remove();
				}
			}
		}
	}

	/** Path with its segments joined by '/', without empty ones ("" is the root). */
	static String normalize(final String path) {
		final StringBuilder builder = new StringBuilder();
		for (String segment : path.split("/")) {
			if (!segment.isEmpty()) {
				builder.append(builder.length() > 0 ? "/" : "").append(segment);
			}
		}
		return builder.toString();
	}

	/** The value at a normalized path below node, or null. */
	static Object find(final Object node, final String path) {
		Object current = node;
		if (!path.isEmpty()) {
			for (String segment : path.split("/")) {
				current = current instanceof Map ? ((Map<?, ?>) current).get(segment) : null;
			}
		}
		return current;
	}

	/** A copy of node with value at segments[index..]; copies only the maps along the path. */
	@SuppressWarnings("unchecked")
	private static Object put(final Object node, final String[] segments, final int index, final Object value) {
		if (index == segments.length) {
			return value;
		}
		final TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
		if (node instanceof Map) {
			copy.putAll((Map<String, Object>) node);
		}
		final Object child = put(copy.get(segments[index]), segments, index + 1, value);
		if (child == null) {
			copy.remove(segments[index]);
		} else {
			copy.put(segments[index], child);
		}
		return copy.isEmpty() ? null : copy;
	}

	private static Integer intKey(final String key) {
		if (key.matches("-?[1-9][0-9]{0,9}|0")) {
			final long number = Long.parseLong(key);
			if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
				return (int) number;
			}
		}
		return null;
	}

	/** Loads the tree at first use, and again whenever another process has rewritten the file. */
	private static void refresh() {
		if (!loaded) {
			final String name = System.getProperty(FILE_PROPERTY);
			file = (name == null || name.isEmpty()) ? null : new File(name);
			if (file != null && file.isFile()) {
				root = read(file);
			} else {
				root = readSeed();
				if (file != null) {
					save();
				}
			}
			loaded = true;
		} else if (file != null && file.isFile() && (file.lastModified() != fileStamp || file.length() != fileLength)) {
			root = read(file);
			changed();
		}
	}

	private static Object readSeed() {
		try (InputStream in = FirebaseDatabase.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IllegalStateException("seed.json is missing next to " + FirebaseDatabase.class.getName());
			}
			return fromJson(new JSONObject(text(in)));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Cannot read seed.json", e);
		}
	}

	private static Object read(final File source) {
		try (InputStream in = new FileInputStream(source)) {
			final String text = text(in);
			fileStamp = source.lastModified();
			fileLength = source.length();
			return text.trim().isEmpty() ? null : fromJson(new JSONObject(text));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Cannot read " + source, e);
		}
	}

	/** Writes the tree to a temporary file and renames it over the file, so readers see it whole. */
	private static void save() {
		final File temporary = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".tmp");
		temporary.getParentFile().mkdirs();
		try {
			final JSONObject json = root == null ? new JSONObject() : (JSONObject) toJson(root);
			try (OutputStream out = new FileOutputStream(temporary)) {
				out.write(json.toString(1).getBytes("UTF-8"));
			}
			if (!temporary.renameTo(file)) {
				throw new IOException("Cannot rename " + temporary + " to " + file);
			}
			fileStamp = file.lastModified();
			fileLength = file.length();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Cannot write " + file, e);
		}
	}

	private static String text(final InputStream in) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
			bytes.write(buffer, 0, count);
		}
		return bytes.toString("UTF-8");
	}

	private static Object fromJson(final Object json) throws JSONException {
		if (json instanceof JSONObject) {
			final TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
			for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
				final String key = keys.next();
				final Object child = fromJson(((JSONObject) json).get(key));
				if (child != null) {
					node.put(key, child);
				}
			}
			return node.isEmpty() ? null : node;
		}
		return json == JSONObject.NULL ? null : Mapper.toTree(json);
	}

	private static Object toJson(final Object value) throws JSONException {
		if (value instanceof Map) {
			final JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				json.put((String) entry.getKey(), toJson(entry.getValue()));
			}
			return json;
		}
		return value;
	}

	/** Tells every listener what changed for it since it last heard. */
	private static void changed() {
		for (Registration registration : REGISTRATIONS) {
			registration.deliver(registration.query.select(root));
		}
	}

	/** One listener on one query, with the query's result it was last told about. */
	private static final class Registration {

		/** Stands for "told nothing yet", so that a value listener first hears even a missing value. */
		private static final Object UNSEEN = new Object();

		final Query query;
		final Object listener;
		/** The result of the query the listener was last told about. */
		private Object last = UNSEEN;
		volatile boolean active = true;

		Registration(final Query query, final Object listener) {
			this.query = query;
			this.listener = listener;
		}

		/** Posts to the main looper the calls that take the listener from its last result to now. */
		void deliver(final Object now) {
			final Object before = this.last;
			this.last = now;
			if (this.listener instanceof ValueEventListener) {
				if (!Objects.equals(before, now)) {
					final DataSnapshot snapshot = new DataSnapshot(this.query.key(), now);
					this.post(() -> ((ValueEventListener) this.listener).onDataChange(snapshot));
				}
				return;
			}
			final ChildEventListener childListener = (ChildEventListener) this.listener;
			final Map<String, Object> old = children(before);
			final Map<String, Object> current = children(now);
			for (final Map.Entry<String, Object> child : old.entrySet()) {
				if (!current.containsKey(child.getKey())) {
					this.post(() -> childListener.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue())));
				}
			}
			String previous = null;
			for (final Map.Entry<String, Object> child : current.entrySet()) {
				final boolean added = !old.containsKey(child.getKey());
				if (added || !old.get(child.getKey()).equals(child.getValue())) {
					final String previousKey = previous;
					final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
					if (added) {
						this.post(() -> childListener.onChildAdded(snapshot, previousKey));
					} else {
						this.post(() -> childListener.onChildChanged(snapshot, previousKey));
					}
				}
				previous = child.getKey();
			}
		}

		@SuppressWarnings("unchecked")
		private static Map<String, Object> children(final Object value) {
			return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
		}

		/** Runs the call later on the main looper, unless the listener has been removed by then. */
		private void post(final Runnable call) {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (this.active) {
					call.run();
				}
			});
		}
	}
}
