// Plain push-messaging stand-in (part of stubs/): a received message, its sender and data.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final String from;
	private final Map<String, String> data;

	public RemoteMessage(final String from, final Map<String, String> data) {
		this.from = from;
		this.data = Collections.unmodifiableMap(new HashMap<>(data == null ? Collections.<String, String>emptyMap() : data));
	}

	public String getFrom() {
		return this.from;
	}

	public Map<String, String> getData() {
		return this.data;
	}
}
