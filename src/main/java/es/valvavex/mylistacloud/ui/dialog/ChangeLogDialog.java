/*
 * Shows the changelog text in a plain AlertDialog with a title and a single accept button, using
 * the activity kept at construction as the context on each show.
 */
package es.valvavex.mylistacloud.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import es.valvavex.mylistacloud.R;

/**
 * Diálogo con el registro de cambios de la APP.
 */
public class ChangeLogDialog {

	private final Activity mActivity;

	public ChangeLogDialog(final Activity activity) {
		this.mActivity = activity;
	}

	public void show() {
		// The null button listener means the accept button only dismisses the dialog.
		new AlertDialog.Builder(this.mActivity)
				.setTitle(R.string.changelog_title)
				.setMessage(R.string.changelog_text)
				.setPositiveButton(R.string.accept, null)
				.show();
	}
}
