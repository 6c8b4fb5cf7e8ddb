// Plain sign-in stand-in (part of stubs/): the app has no sign-in screen, so the user named by
// the system properties firebase.auth.uid, firebase.auth.name and firebase.auth.email (local
// defaults otherwise) is signed in whenever getInstance() finds nobody signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

	private static final FirebaseAuth INSTANCE = new FirebaseAuth();

	private FirebaseUser currentUser;

	private FirebaseAuth() {
	}

	public static synchronized FirebaseAuth getInstance() {
		if (INSTANCE.currentUser == null) {
			INSTANCE.currentUser = new FirebaseUser(System.getProperty("firebase.auth.uid", "local-user"),
					System.getProperty("firebase.auth.name", "Usuario"),
					System.getProperty("firebase.auth.email", "usuario@localhost"));
		}
		return INSTANCE;
	}

	/** The signed-in user, or null after signOut() until the next getInstance(). */
	public synchronized FirebaseUser getCurrentUser() {
		return this.currentUser;
	}

	public synchronized void signOut() {
		this.currentUser = null;
	}
}
