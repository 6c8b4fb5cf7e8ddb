// In-process stand-in for the cloud database (part of stubs/): a location's children ordered by
// one child path, filtered by startAt/equalTo and cut by limitToFirst, with its listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

	/** Location, segments joined by '/', "" for the root. */
	final String path;
	/** Child path the children are ordered by, or null for key order. */
	private final String orderBy;
	private final Object start;
	private final Object equal;
	/** Largest number of children, 0 for no limit. */
	private final int limit;

	Query(final String path, final String orderBy, final Object start, final Object equal, final int limit) {
		this.path = path;
		this.orderBy = orderBy;
		this.start = start;
		this.equal = equal;
		this.limit = limit;
	}

	public Query orderByChild(final String path) {
		return new Query(this.path, FirebaseDatabase.normalize(path), this.start, this.equal, this.limit);
	}

	public Query equalTo(final String value) {
		return new Query(this.path, this.orderBy, this.start, value, this.limit);
	}

	public Query equalTo(final boolean value) {
		return new Query(this.path, this.orderBy, this.start, value, this.limit);
	}

	public Query startAt(final double value) {
		return new Query(this.path, this.orderBy, Mapper.toTree(value), this.equal, this.limit);
	}

	public Query limitToFirst(final int limit) {
		return new Query(this.path, this.orderBy, this.start, this.equal, limit);
	}

	public ValueEventListener addValueEventListener(final ValueEventListener listener) {
		FirebaseDatabase.addListener(this, listener);
		return listener;
	}

	public ChildEventListener addChildEventListener(final ChildEventListener listener) {
		FirebaseDatabase.addListener(this, listener);
		return listener;
	}

	public void removeEventListener(final ValueEventListener listener) {
		FirebaseDatabase.removeListener(this, listener);
	}

	public void removeEventListener(final ChildEventListener listener) {
		FirebaseDatabase.removeListener(this, listener);
	}

	boolean sameAs(final Query other) {
		return this.path.equals(other.path) && Objects.equals(this.orderBy, other.orderBy) && Objects.equals(this.start, other.start)
				&& Objects.equals(this.equal, other.equal) && this.limit == other.limit;
	}

	String key() {
		return this.path.isEmpty() ? null : this.path.substring(this.path.lastIndexOf('/') + 1);
	}

	/**
	 * What this query sees in the tree: the node itself for a plain location; otherwise the
	 * matching children, in query order, as an ordered map (null when none match).
	 */
	@SuppressWarnings("unchecked")
	Object select(final Object root) {
		final Object node = FirebaseDatabase.find(root, this.path);
		if (this.orderBy == null && this.start == null && this.equal == null && this.limit == 0) {
			return node;
		}
		final List<Map.Entry<String, Object>> children = new ArrayList<>();
		if (node instanceof Map) {
			for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
				final Object value = this.orderValue(child);
				if ((this.equal == null || compare(value, this.equal) == 0) && (this.start == null || compare(value, this.start) >= 0)) {
					children.add(child);
				}
			}
		}
		Collections.sort(children, (a, b) -> {
			final int order = compare(this.orderValue(a), this.orderValue(b));
			return order != 0 ? order : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
		});
		final Map<String, Object> result = new LinkedHashMap<>();
		for (Map.Entry<String, Object> child : children) {
			if (this.limit > 0 && result.size() == this.limit) {
				break;
			}
			result.put(child.getKey(), child.getValue());
		}
		return result.isEmpty() ? null : result;
	}

	private Object orderValue(final Map.Entry<String, Object> child) {
		return this.orderBy == null ? child.getKey() : FirebaseDatabase.find(child.getValue(), this.orderBy);
	}

	/** The cloud order of values: missing, false, true, numbers, strings, then objects. */
	static int compare(final Object a, final Object b) {
		final int rankA = rank(a);
		final int rankB = rank(b);
		if (rankA != rankB) {
			return rankA < rankB ? -1 : 1;
		} else if (rankA == 1) {
			return Boolean.compare((Boolean) a, (Boolean) b);
		} else if (rankA == 2) {
			return (a instanceof Long && b instanceof Long) ? Long.compare((Long) a, (Long) b)
					: Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		} else if (rankA == 3) {
			return ((String) a).compareTo((String) b);
		}
		return 0;
	}

	private static int rank(final Object value) {
		if (value == null) {
			return 0;
		} else if (value instanceof Boolean) {
			return 1;
		} else if (value instanceof Number) {
			return 2;
		} else if (value instanceof String) {
			return 3;
		}
		return 4;
	}
}
