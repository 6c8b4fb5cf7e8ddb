// In-process stand-in for the cloud database (part of stubs/): an unchanging copy of the data
// at a location or of a query's result, as a listener receives it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

	private final String key;

	/** Tree data (never changed once taken); a query result is a map in the query's order. */
	private final Object value;

	DataSnapshot(final String key, final Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return this.key;
	}

	public boolean exists() {
		return this.value != null;
	}

	/** A copy as plain Java values: Map, String, Long, Double, Boolean, or null. */
	public Object getValue() {
		return Mapper.toObject(this.value, Object.class);
	}

	/** The data mapped into valueType: a bean (through its setters or fields), a Map or a scalar. */
	@SuppressWarnings("unchecked")
	public <T> T getValue(final Class<T> valueType) {
		return (T) Mapper.toObject(this.value, valueType);
	}

	public DataSnapshot child(final String path) {
		final String mPath = FirebaseDatabase.normalize(path);
		return new DataSnapshot(mPath.substring(mPath.lastIndexOf('/') + 1), FirebaseDatabase.find(this.value, mPath));
	}

	public Iterable<DataSnapshot> getChildren() {
		final List<DataSnapshot> children = new ArrayList<>();
		if (this.value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) this.value).entrySet()) {
				children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
			}
		}
		return children;
	}
}
