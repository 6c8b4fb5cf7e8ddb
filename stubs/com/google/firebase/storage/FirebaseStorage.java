// Small replacement of the cloud file storage (part of stubs/): files live in a local folder,
// named by the system property firebase.storage.dir (default java.io.tmpdir/firebase-storage).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

	private static final FirebaseStorage INSTANCE = new FirebaseStorage();

	private FirebaseStorage() {
	}

	public static FirebaseStorage getInstance() {
		return INSTANCE;
	}

	/** Takes a gs://bucket/path URL; the bucket is dropped and the path kept. */
	public StorageReference getReferenceFromUrl(final String url) {
		if (url == null || !url.startsWith("gs://")) {
			throw new IllegalArgumentException("Not a gs:// URL: " + url);
		}
		final String rest = url.substring("gs://".length());
		final int slash = rest.indexOf('/');
		return new StorageReference(slash < 0 ? "" : rest.substring(slash + 1));
	}

	static File getFolder() {
		return new File(System.getProperty("firebase.storage.dir",
				new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));
	}
}
