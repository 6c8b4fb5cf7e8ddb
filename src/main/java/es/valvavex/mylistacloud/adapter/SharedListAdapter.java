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
import es.valvavex.mylistacloud.dao.shared;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users a shared record is shared with, marking the administrator.
 */
public class SharedListAdapter extends BaseAdapter {

    private List<shared> mShared;
    private Context mContext;

    /**
     * A null list becomes an empty one so getCount is always defined.
     */
    public SharedListAdapter(List<shared> mShared, Context mContext) {

        super();

        if ((mShared != null)) {

            this.mShared = mShared;

        } else {

            this.mShared = new ArrayList<shared>();
        }

        this.mContext = mContext;
    }

    @Override
    public int getCount() {

        return mShared.size();
    }

    @Override
    public shared getItem(int position) {

        return mShared.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getItemPK(int position) {

        return mShared.get(position).getPk_shared();
    }

    static class ViewHolder {

        public CircleImageView mImagen;
        public TextView mNombre;
        public TextView mEmail;
        public TextView mAdmin;
        public shared mShared;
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
            holder.mAdmin = (TextView) convertView.findViewById(R.id.textview_admin);
            // Store ViewHolder for fast access
            convertView.setTag(holder);
        } else {

            // Assumes every recycled view was made here and carries a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mShared = mShared.get(position);
        // A shared entry without a profile throws here.
        holder.mNombre.setText(holder.mShared.getProfile().getDnombre());
        holder.mEmail.setText(holder.mShared.getProfile().getEmail());

        // Get the current app context custom Text format font
        Typeface font = ((MLCActivity) mContext).getCustomTextTypeface(0);
        Typeface font2 = ((MLCActivity) mContext).getCustomTextTypeface(1);
        holder.mNombre.setTypeface(font);
        holder.mEmail.setTypeface(font);
        holder.mAdmin.setTypeface(font2);

        // The admin label is shown for the admin and hidden again for others, so a recycled
        // admin row does not mark a non-admin; a null id throws.
        if (holder.mShared.getId_usr().compareToIgnoreCase(holder.mShared.getId_usr_admin()) == 0) {
            holder.mAdmin.setVisibility(View.VISIBLE);
        } else {
            holder.mAdmin.setVisibility(View.GONE);
        }
        holder.mShared.getProfile().setDrawableImageView(mContext, holder.mImagen);

        return convertView;
    }
}
