// In-process stand-in for the cloud database (part of stubs/): the error a listener's
// onCancelled receives.
package com.google.firebase.database;

public class DatabaseError {

	private final String message;

	DatabaseError(final String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}
}
