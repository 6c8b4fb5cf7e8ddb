// Plain sign-in stand-in (part of stubs/): the signed-in user; getProviderData() holds the
// sign-in's own entry and the account provider's entry (the one the app reads, index 1).
package com.google.firebase.auth;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {

	private final String uid;
	private final String displayName;
	private final String email;

	FirebaseUser(final String uid, final String displayName, final String email) {
		this.uid = uid;
		this.displayName = displayName;
		this.email = email;
	}

	@Override
	public String getUid() {
		return this.uid;
	}

	@Override
	public String getDisplayName() {
		return this.displayName;
	}

	@Override
	public String getEmail() {
		return this.email;
	}

	public List<UserInfo> getProviderData() {
		return Collections.unmodifiableList(Arrays.<UserInfo>asList(this, this));
	}
}
