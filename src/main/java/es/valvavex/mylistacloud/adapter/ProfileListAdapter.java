package es.valvavex.mylistacloud.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.profile;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only profile list showing name, email and picture.
 */
public class ProfileListAdapter extends BaseAdapter {

    private List<profile> mProfiles;
    private Context mContext;

    /**
     * A null list becomes an empty one so every lookup has a list to read.
     */
    public ProfileListAdapter(List<profile> mProfile, Context mContext) {

        super();

        if ((mProfile != null)) {

            this.mProfiles = mProfile;

        } else {

            this.mProfiles = new ArrayList<profile>();
        }

        this.mContext = mContext;
    }

    @Override
    public int getCount() {

        return mProfiles.size();
    }

    @Override
    public profile getItem(int position) {

        return mProfiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getItemPK(int position) {

        return mProfiles.get(position).getId_usr();
    }

    static class ViewHolder {

        public CircleImageView mImagen;
        public TextView mNombre;
        public TextView mEmail;
        public profile mProfile;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Convert view if it is null, or retrieve ViewHolder containing the
        // views if it is not
        ViewHolder holder = null;

        // Check for recycled view to update data if it is available.
        // If not, then create a new one.
        if (convertView == null) {
            convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_shared, parent, false);
            holder = new ViewHolder();
            holder.mImagen = (CircleImageView) convertView
                    .findViewById(R.id.imageview_image);
            holder.mNombre = (TextView) convertView.findViewById(R.id.textview_name);
            holder.mEmail = (TextView) convertView.findViewById(R.id.textview_email);
            // Set here for new rows and reset below for recycled ones.
            holder.mProfile = mProfiles.get(position);
            // Store ViewHolder for fast access
            convertView.setTag(holder);
        }

        // If recycled view has a ViewHolder but it is empty, retrieve it.
        if (holder == null && convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                holder = (ViewHolder) tag;
            }
        }

        // From ViewHolder, retrieve data we had set as texts,
        // and set them on the TextViews
        if (holder != null) {
            // A recycled row must show the profile at its new position
            holder.mProfile = mProfiles.get(position);
            holder.mNombre.setText(holder.mProfile.getDnombre());
            holder.mEmail.setText(holder.mProfile.getEmail());

            // Get the current app context custom Text format font
            Typeface font = ((MLCActivity) mContext).getCustomTextTypeface(0);
            holder.mNombre.setTypeface(font);
            holder.mEmail.setTypeface(font);
            // The profile draws its own picture into the circular image view.
            holder.mProfile.setDrawableImageView(mContext, holder.mImagen);
        }

        return convertView;
    }
}
