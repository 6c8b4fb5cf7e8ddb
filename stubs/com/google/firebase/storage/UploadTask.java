// Small replacement of the cloud file storage (part of stubs/): the result of putFile, which
// has already copied the file; listeners are called on the main looper, also when added late.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class UploadTask {

	private final TaskSnapshot snapshot;
	private final Exception exception;

	UploadTask(final TaskSnapshot snapshot, final Exception exception) {
		this.snapshot = snapshot;
		this.exception = exception;
	}

	public UploadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
		if (this.snapshot != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onSuccess(UploadTask.this.snapshot);
				}
			});
		}
		return this;
	}

	public UploadTask addOnFailureListener(final OnFailureListener listener) {
		if (this.exception != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onFailure(UploadTask.this.exception);
				}
			});
		}
		return this;
	}

	public static class TaskSnapshot {

		private final Uri downloadUrl;

		TaskSnapshot(final Uri downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		/** The file Uri of the stored copy. */
		public Uri getDownloadUrl() {
			return this.downloadUrl;
		}
	}
}
