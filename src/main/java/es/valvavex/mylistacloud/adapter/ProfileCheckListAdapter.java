package es.valvavex.mylistacloud.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.profile;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows profiles with a check box and records each check on the profile's selected flag.
 */
public class ProfileCheckListAdapter extends BaseAdapter {

    private List<profile> mProfiles;
    private Context mContext;

    /**
     * A null list becomes an empty one so getCount and getItem never see null.
     */
    public ProfileCheckListAdapter(List<profile> mProfile, Context mContext) {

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

        // Returns the profile's user id as the row key.
        return mProfiles.get(position).getId_usr();
    }

    public static class ViewHolder {

        public CircleImageView mImagen;
        public TextView mNombre;
        public TextView mEmail;
        public CheckBox mCheck;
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
            convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_shared_check, parent, false);
            holder = new ViewHolder();
            holder.mImagen = (CircleImageView) convertView
                    .findViewById(R.id.imageview_image);
            holder.mNombre = (TextView) convertView.findViewById(R.id.textview_name);
            holder.mEmail = (TextView) convertView.findViewById(R.id.textview_email);
            holder.mCheck = (CheckBox) convertView.findViewById(R.id.checkBox1);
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
            // The profile is bound on every call, so a recycled row shows the one at its position.
            holder.mProfile = mProfiles.get(position);
            holder.mNombre.setText(holder.mProfile.getDnombre());
            holder.mEmail.setText(holder.mProfile.getEmail());
            // Sets the check box from the profile's flag (unset is false), with the old listener
            // dropped first so the row's earlier profile keeps its own flag.
            holder.mCheck.setOnCheckedChangeListener(null);
            holder.mCheck.setChecked(Boolean.TRUE.equals(holder.mProfile.isSelected()));

            final profile tempProfile = holder.mProfile;

            // Setting a new listener replaces the old one, so each check box updates only the
            // profile now held by its holder.
            holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) {

                    tempProfile.setSelected(isChecked);
                }
            });

            holder.mProfile = tempProfile;

            // Get the current app context custom Text format font
            Typeface font = ((MLCActivity) mContext).getCustomTextTypeface(0);
            holder.mNombre.setTypeface(font);
            holder.mEmail.setTypeface(font);
            holder.mProfile.setDrawableImageView(mContext, holder.mImagen);
        }

        return convertView;
    }
}
