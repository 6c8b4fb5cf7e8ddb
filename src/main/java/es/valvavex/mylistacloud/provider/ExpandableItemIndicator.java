/*
 * A FrameLayout that hands all of its behaviour to an Impl strategy. The one- and two-argument
 * constructors chain into the three-argument one, which always installs the no-animation
 * implementation and calls its onInit with the view itself. After that, setExpandedState forwards
 * every state change to that implementation.
 */
package es.valvavex.mylistacloud.provider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Indicador de grupo expandido/plegado; el dibujo lo hace su implementación (sin animación).
 */
public class ExpandableItemIndicator extends FrameLayout {

	static abstract class Impl {
		public abstract void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator thiz);

		public abstract void setExpandedState(boolean expanded, boolean animate);
	}

	private Impl mImpl;

	public ExpandableItemIndicator(final Context context) {
		this(context, null);
	}

	public ExpandableItemIndicator(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpandableItemIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// mImpl is assigned before onInit and never replaced, so setExpandedState always has an
		// implementation to call.
		this.mImpl = new ExpandableItemIndicatorImplNoAnim();
		this.mImpl.onInit(context, attrs, defStyleAttr, this);
	}

	public void setExpandedState(final boolean expanded, final boolean animate) {
		this.mImpl.setExpandedState(expanded, animate);
	}
}
