package es.valvavex.mylistacloud.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Adaptador de Spinner que muestra los nombres (entries) de una lista de valores paralela
 * (values); la posición elegida sirve de índice en los dos arrays.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	private final int mLayout;

	public SpinnerAdapter(final Activity activity, final int layout, final String[] values, final String[] entries) {
		super(activity, layout, entries);
		this.mLayout = layout;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		return this.getRow(position, convertView, parent);
	}

	@Override
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		return this.getRow(position, convertView, parent);
	}

	/**
	 * La fila es el propio TextView del layout o contiene uno con id android:id/text1.
	 */
	private View getRow(final int position, final View convertView, final ViewGroup parent) {
		final View mView = (convertView != null) ? convertView
				: LayoutInflater.from(this.getContext()).inflate(this.mLayout, parent, false);
		final TextView mText = (mView instanceof TextView) ? (TextView) mView
				: (TextView) mView.findViewById(android.R.id.text1);
		mText.setText(this.getItem(position));
		return mView;
	}
}
