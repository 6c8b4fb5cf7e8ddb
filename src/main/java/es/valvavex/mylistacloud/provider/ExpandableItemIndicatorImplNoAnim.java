/*
 * Non-animated indicator strategy for an ExpandableItemIndicator: onInit inflates a layout into
 * the indicator view and keeps its ImageView, and setExpandedState swaps between the expand-less
 * and expand-more icons at once, ignoring the animate flag. onInit must run before
 * setExpandedState, since mImageView stays null until then.
 */
package es.valvavex.mylistacloud.provider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import es.valvavex.mylistacloud.R;

class ExpandableItemIndicatorImplNoAnim extends ExpandableItemIndicator.Impl {
    private ImageView mImageView;

    public ExpandableItemIndicatorImplNoAnim() {
        super();
    }

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator thiz) {
        mImageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.widget_expandable_item_indicator_no_anim, thiz, true).findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean expanded, boolean animate) {
        int newImageRes = expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more;
        mImageView.setImageResource(newImageRes);
    }
}
