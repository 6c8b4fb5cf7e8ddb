/*
 * Crops the image to a circle by clipping the canvas to a circular path before ImageView draws.
 * The path is rebuilt only when the size changes and reused on every draw, so onDraw allocates
 * nothing.
 */
package es.valvavex.mylistacloud.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView que recorta su imagen en un círculo (la foto del perfil).
 */
public class CircleImageView extends ImageView {

	private final Path mPath = new Path();

	public CircleImageView(final Context context) {
		this(context, null);
	}

	public CircleImageView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// La foto llena el círculo salvo que el layout pida otra escala.
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
			this.setScaleType(ScaleType.CENTER_CROP);
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.mPath.reset();
		// Centred circle with a radius of half the shorter side: a 200x120 view gets radius 60 at
		// (100, 60), leaving its sides empty.
		this.mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Saving and restoring the canvas keeps the circular clip from affecting anything drawn
		// after this view.
		final int save = canvas.save();
		canvas.clipPath(this.mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
