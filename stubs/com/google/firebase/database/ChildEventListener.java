// In-process stand-in for the cloud database (part of stubs/): receives the children of a
// reference or query as they are added, changed or removed (onChildMoved is never called).
package com.google.firebase.database;

public interface ChildEventListener {

	void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

	void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

	void onChildRemoved(DataSnapshot dataSnapshot);

	void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

	void onCancelled(DatabaseError databaseError);
}
