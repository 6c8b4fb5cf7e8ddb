// Plain sign-in stand-in (part of stubs/): one signed-in account's data.
package com.google.firebase.auth;

public interface UserInfo {

	String getUid();

	String getDisplayName();

	String getEmail();
}
