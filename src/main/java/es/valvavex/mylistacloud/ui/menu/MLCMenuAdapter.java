/*
 * Builds the popup menu rows in code rather than from a layout. getView creates a TextView only
 * when no recycled row is passed in, sizing it in dp and giving it the activity's custom typeface.
 * On every call it then sets the item's title and left icon, so recycled rows show the right item.
 */
package es.valvavex.mylistacloud.ui.menu;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.valvavex.mylistacloud.ui.base.MLCActivity;

/**
 * Adaptador de las filas del menú emergente: cada fila es un texto con su icono a la izquierda.
 */
public class MLCMenuAdapter extends ArrayAdapter<MLCMenuItem> {

	public MLCMenuAdapter(final Activity activity) {
		// Layout resource 0 is passed because getView builds every row itself, so the base class
		// never inflates one.
		super(activity, 0);
	}

	public void addItem(final MLCMenuItem item) {
		this.add(item);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		TextView mRow = (TextView) convertView;
		if (mRow == null) {
			// dp are converted to pixels: at density 3 a row gets a 144 px minimum height and 48
			// px side padding.
			final float density = this.getContext().getResources().getDisplayMetrics().density;
			mRow = new TextView(this.getContext());
			mRow.setMinHeight(Math.round(48 * density));
			mRow.setGravity(Gravity.CENTER_VERTICAL);
			mRow.setPadding(Math.round(16 * density), 0, Math.round(16 * density), 0);
			mRow.setCompoundDrawablePadding(Math.round(16 * density));
			mRow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// The cast requires the adapter's context to be an MLCActivity; any other Activity
			// fails with ClassCastException on the first row built.
			mRow.setTypeface(((MLCActivity) this.getContext()).getCustomTextTypeface(Typeface.NORMAL));
		}
		final MLCMenuItem mItem = this.getItem(position);
		mRow.setText(mItem.getTitle());
		// Set on every call because a recycled row still carries the previous item's icon.
		mRow.setCompoundDrawablesWithIntrinsicBounds(mItem.getIconRes(), 0, 0, 0);
		return mRow;
	}
}
