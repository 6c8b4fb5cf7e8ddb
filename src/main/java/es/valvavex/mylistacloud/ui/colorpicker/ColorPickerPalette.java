/*
 * Lays out colour swatches as a centred TableLayout. init must run first to fix the column count,
 * listener and pixel sizes; drawPalette then rebuilds the rows from a colour array, opening a new
 * TableRow every mColumns swatches and marking the swatch whose colour equals the selected one.
 */
package es.valvavex.mylistacloud.ui.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Paleta de colores en filas de un número fijo de muestras.
 */
public class ColorPickerPalette extends TableLayout {

	/** Tamaño de muestra grande que pasan los fragments (2 es la pequeña). */
	private static final int SIZE_LARGE = 1;

	private ColorPickerSwatch.OnColorSelectedListener mListener;
	private int mSwatchLength;
	private int mMargin;
	private int mColumns;

	public ColorPickerPalette(final Context context) {
		super(context);
	}

	public ColorPickerPalette(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(final int size, final int columns, final ColorPickerSwatch.OnColorSelectedListener listener) {
		final float density = this.getResources().getDisplayMetrics().density;
		this.mColumns = columns;
		this.mListener = listener;
		// Sizes are dp converted to pixels: at density 2, SIZE_LARGE gives 128 px swatches with 16
		// px margins, while any other size gives 96 px with 12 px margins.
		this.mSwatchLength = Math.round((size == SIZE_LARGE ? 64 : 48) * density);
		this.mMargin = Math.round((size == SIZE_LARGE ? 8 : 6) * density);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Vuelve a pintar todas las muestras marcando la del color seleccionado.
	 */
	public void drawPalette(final int[] colors, final int selected) {
		// Clearing first lets drawPalette run again, for a new selection, without stacking
		// duplicate rows.
		this.removeAllViews();
		TableRow mRow = null;
		for (int i = 0; i < colors.length; i++) {
			// With mColumns 4 and 10 colours, indices 0, 4 and 8 open rows of 4, 4 and 2 swatches.
			// Index 0 always opens a row, so mRow is set before its first use, and init must have
			// set mColumns before this runs.
			if (i % this.mColumns == 0) {
				mRow = new TableRow(this.getContext());
				mRow.setGravity(Gravity.CENTER);
				this.addView(mRow);
			}
			final TableRow.LayoutParams params = new TableRow.LayoutParams(this.mSwatchLength, this.mSwatchLength);
			params.setMargins(this.mMargin, this.mMargin, this.mMargin, this.mMargin);
			// Selection compares colour values, so every swatch that has the selected colour is
			// drawn checked.
			mRow.addView(new ColorPickerSwatch(this.getContext(), colors[i], colors[i] == selected, this.mListener), params);
		}
	}
}
