// In-process stand-in for the cloud database (part of stubs/): a location in the shared tree,
// where values are written and below which children are named.
package com.google.firebase.database;

public class DatabaseReference extends Query {

	DatabaseReference(final String path) {
		super(path, null, null, null, 0);
	}

	/** The reference at path (segments split by '/') below this one. */
	public DatabaseReference child(final String path) {
		return new DatabaseReference(FirebaseDatabase.normalize(this.path + "/" + path));
	}

	/** Replaces the data here: beans, maps, lists, strings, numbers and booleans; null removes it. */
	public void setValue(final Object value) {
		FirebaseDatabase.write(this.path, Mapper.toTree(value));
	}

	public void removeValue() {
		FirebaseDatabase.write(this.path, null);
	}
}
