/*
 * Feeds the side drawer's ListView with three kinds of rows: headers of type 0, items of type 1
 * and options of type 2. Each kind is inflated from its own layout, and a ViewHolder caches the
 * row's title, icon and counter views. The option row shows the current profile's name and picture
 * in place of its title and icon. The context must be an activity that is both a BaseMLCActivity
 * and an MLCDrawerActivity, since getView casts to both.
 */
package es.valvavex.mylistacloud.ui.drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.BaseMLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCDrawerActivity;
import es.valvavex.mylistacloud.ui.widgets.CircleImageView;

/**
 * Adapter for the Drawer menu items.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerMenuItem> {

	/**
	 * Kept for the casts in getView that read the profile and the custom typefaces.
	 */
	private Context mContext;

	public DrawerAdapter(Context context) {
		super(context, 0);
		mContext = context;
	}

	/**
	 * Headers get type 0, items type 1 and options type 2; getItemViewType returns these numbers
	 * directly.
	 */
	public void addHeader(int title){
		add(new DrawerMenuItem(title,R.drawable.ic_user,0));
	}
	
	public void addItem(int title, int icon){
		add(new DrawerMenuItem(title,icon,1));
	}
	
	public void addOption(int title, int icon){
		add(new DrawerMenuItem(title,icon,2));
	}
	
	public void addItem(DrawerMenuItem itemModel){
		add(itemModel);
	}
	
	/**
	 * Must match the three type values 0 to 2, because ListView only recycles a row into a
	 * position of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position){
		return getItem(position).getType();
	}

	/**
	 * Headers (type 0) are not clickable.
	 */
	@Override
	public boolean isEnabled(int position){
		return (getItem(position).getType() != 0);
	}
   
	/**
	 * Verifica cada vista para reconocer sus diferentes tipos y 
	 * recuperar las referencias a los diferentes elementos
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mview = null;
		boolean fromInternalCache = false;

		DrawerMenuItem entry = getItem(position);

		// A view is only inflated when none is recycled; type-based recycling ensures a reused row
		// already has the right layout and holder. Options bind their icon as a CircleImageView so
		// the profile picture can be set later.
		if (convertView == null) {
			int layoutResource = R.layout.menu_lateral_item;
			if (entry.getType() == 0){
				layoutResource = R.layout.menu_lateral_header;
			} else  if (entry.getType() == 2){
				layoutResource = R.layout.menu_lateral_option;
			}

			mview = LayoutInflater.from(getContext()).inflate(layoutResource,null);

			TextView text1 = (TextView) mview.findViewById(R.id.menurow_title);
			TextView textcounter1 = (TextView) mview.findViewById(R.id.menurow_counter);
			if (entry.getType() == 2){
				CircleImageView image2 = (CircleImageView) mview.findViewById(R.id.menurow_icon);
				ViewHolder holder = new ViewHolder(text1, image2, textcounter1);
				mview.setTag(holder);
			} else {
				ImageView image1 = (ImageView) mview.findViewById(R.id.menurow_icon);
				ViewHolder holder = new ViewHolder(text1, image1, textcounter1);
				mview.setTag(holder);
			}
		} else {
			mview = convertView;
		}

		ViewHolder holder = null;
		if (!fromInternalCache && mview != null) {
			Object obj = mview.getTag();
			if (obj instanceof ViewHolder) {
				holder = (ViewHolder) obj;
			}
		}

		// The title becomes the profile's name for options, but only when a profile exists, and
		// the item's title for other rows. Selected rows and options use the bold typeface, and
		// the rest use the normal one.
		if (entry != null && holder != null){
			if (holder.textHolder != null) {
				if (entry.getType() == 2){
					if(((BaseMLCActivity) mContext).getProfile() != null){
						holder.textHolder.setText(((BaseMLCActivity) mContext).getProfile().getDnombre());
					}
				} else {
					holder.textHolder.setText(entry.getTitle());
				}
			}

			Typeface mTfMedium = ((MLCDrawerActivity) mContext).getCustomTextTypeface(Typeface.BOLD);
			Typeface mTfRegular = ((MLCDrawerActivity) mContext).getCustomTextTypeface(Typeface.NORMAL);

			if (entry.isSelected()) {
				holder.textHolder.setTypeface(mTfMedium);
			} else {
				if (entry.getType() == 2){
					holder.textHolder.setTypeface(mTfMedium);
				} else {
					holder.textHolder.setTypeface(mTfRegular);
				}
			}

			// The counter is shown only when it is positive, so a counter of 3 displays "3" and 0
			// hides the view.
			if (holder.textCounterHolder != null) {
				if (entry.getCounter()> 0) {
					holder.textCounterHolder.setVisibility(View.VISIBLE);
					holder.textCounterHolder.setText(""+entry.getCounter());
				} else {
					holder.textCounterHolder.setVisibility(View.GONE);
				}
			}

			// Options always show the profile picture when a profile exists; other rows hide the
			// icon when its resource id is 0 or less.
			if (holder.imageHolder != null) {
				if (entry.getType() == 2){
					holder.imageHolder.setVisibility(View.VISIBLE);
					if(((BaseMLCActivity) mContext).getProfile() != null){
						((CircleImageView) holder.imageHolder).setImageDrawable(((BaseMLCActivity) mContext).getProfile().getImagenDrawable());
					}
				} else {
					if (entry.getIconRes() > 0) {
						holder.imageHolder.setVisibility(View.VISIBLE);
						holder.imageHolder.setImageResource(entry.getIconRes());
					} else {
						holder.imageHolder.setVisibility(View.GONE);
					}
				}
			}
		}
		return mview;
	}

	/** View holder class for accessing the text and image views. */
	public static class ViewHolder {
		/** Item title */
		public final TextView textHolder;
		/** Item icon */
		public final ImageView imageHolder;
		/** Item counter */
		public final TextView textCounterHolder;

		/**Construct a new <code>ViewHolder</code> instance.
		 * @param text      the text view.
		 * @param image   the image view.
		 * @param textCounter    the numberCounter text view
		 */
		public ViewHolder(TextView text, ImageView image, TextView textCounter) {
			this.textHolder = text;
			this.imageHolder = image;
			this.textCounterHolder = textCounter;
		}
	}
}
