/*
 * A view that draws one palette colour as a filled circle and passes that colour to its listener
 * when clicked. The checked flag is fixed at construction: it adds a dark ring and a white ring in
 * onDraw and also sets the view's selected state.
 */
package es.valvavex.mylistacloud.ui.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Muestra de color de la paleta: un círculo del color; la seleccionada lleva un aro oscuro y otro
 * blanco. Al pulsarla avisa al listener.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener {

	/**
	 * Interfaz para recibir el color elegido.
	 */
	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private final int mColor;
	private final boolean mChecked;
	private final OnColorSelectedListener mListener;
	/**
	 * One Paint is reused for every draw; onDraw sets style and colour again before each circle,
	 * so the ring settings never leak into the next fill.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerSwatch(final Context context, final int color, final boolean checked,
			final OnColorSelectedListener listener) {
		super(context);
		this.mColor = color;
		this.mChecked = checked;
		this.mListener = listener;
		this.setOnClickListener(this);
		this.setSelected(checked);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final float cx = this.getWidth() / 2f;
		final float cy = this.getHeight() / 2f;
		// Half the shorter side, so the circle fits a view that is not square.
		final float radio = Math.min(cx, cy);
		this.mPaint.setStyle(Paint.Style.FILL);
		this.mPaint.setColor(this.mColor);
		canvas.drawCircle(cx, cy, radio, this.mPaint);
		if (this.mChecked) {
			// At density 2 each ring is 6 px wide. Strokes straddle their path, so the dark ring
			// centred at radio - 3 covers the outer 6 px and the white ring at radio - 9 covers
			// the next 6 px inward.
			final float ancho = this.getResources().getDisplayMetrics().density * 3;
			this.mPaint.setStyle(Paint.Style.STROKE);
			this.mPaint.setStrokeWidth(ancho);
			this.mPaint.setColor(Color.DKGRAY);
			canvas.drawCircle(cx, cy, radio - ancho / 2, this.mPaint);
			this.mPaint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, radio - ancho * 3 / 2, this.mPaint);
		}
	}

	@Override
	public void onClick(final View v) {
		// With a null listener a click has no effect.
		if (this.mListener != null) {
			this.mListener.onColorSelected(this.mColor);
		}
	}
}
