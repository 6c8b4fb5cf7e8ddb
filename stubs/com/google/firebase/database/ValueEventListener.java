// In-process stand-in for the cloud database (part of stubs/): receives the whole data of a
// reference or query, once after it is attached and again after each change.
package com.google.firebase.database;

public interface ValueEventListener {

	void onDataChange(DataSnapshot dataSnapshot);

	void onCancelled(DatabaseError databaseError);
}
