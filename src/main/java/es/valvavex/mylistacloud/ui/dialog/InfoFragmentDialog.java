/*
 * Shows a single message as the title of an alert dialog with the launcher icon and an accept
 * button. newInstance stores the text in the fragment's arguments, so onCreateDialog can read it
 * again when the framework recreates the fragment.
 */
package es.valvavex.mylistacloud.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import es.valvavex.mylistacloud.R;

/**
 * Dialog to show information
 */
public class InfoFragmentDialog extends DialogFragment {

	public static final String TAG = "InfoFragmentDialog";
	private static final String SAVED_TEXT = "mlc_text";

	public InfoFragmentDialog() {
	}

	public static InfoFragmentDialog newInstance(String texto) {
		InfoFragmentDialog frag = new InfoFragmentDialog();
		Bundle args = new Bundle();
		args.putString(SAVED_TEXT, texto);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The message comes only from the arguments, so the fragment must be made through newInstance;
	 * the positive button just dismisses the dialog.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String mensaje;
		mensaje = getArguments().getString(SAVED_TEXT);

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(
				getActivity()).setIcon(R.drawable.ic_launcher).setTitle(mensaje)
				.setPositiveButton(R.string.accept,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						InfoFragmentDialog.this.dismiss();
					}
				});
		return mBuilder.create();
	}
}
