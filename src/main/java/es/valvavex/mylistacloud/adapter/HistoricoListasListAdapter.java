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
import es.valvavex.mylistacloud.dao.lista;
import es.valvavex.mylistacloud.ui.base.MLCActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Backs a list of lista rows, each shown as its name followed by its establecimiento name; rows
 * are ordered alphabetically by name.
 */
public class HistoricoListasListAdapter extends BaseAdapter {

    private List<lista> mListas;
    private Context mContext;

    /**
     * A null list becomes an empty one, so every other method may assume mListas is non-null.
     */
    public HistoricoListasListAdapter(Context mContext, List<lista> mArticulos) {

        super();

        if (mArticulos != null) {

            // The caller's list is kept, not copied, so the sort below reorders the caller's own
            // list too.
            this.mListas = mArticulos;

        } else {

            this.mListas = new ArrayList<lista>();
        }

        this.mContext = mContext;

        if (!mListas.isEmpty()) {

            // Ordenar alfabeticamente las listas
            Collections.sort(mListas, new Comparator<lista>() {
                @Override
                public int compare(final lista object1, final lista object2) {
                    // Sorting is case-sensitive String order, so "Zumo" sorts before "agua"; a
                    // null name throws here.
                    return object1.getDnombre().compareTo(object2.getDnombre());
                }
            });
        }

    }

    @Override
    public int getCount() {

        return mListas.size();
    }

    @Override
    public lista getItem(int position) {

        return mListas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay valid only while the list is unchanged.
        return position;
    }

    /**
     * Returns the lista key for a row, for callers that need the stored id rather than the
     * position.
     */
    public String getItemPK(int position) {

        return mListas.get(position).getId_lista();
    }

    static class ViewHolder {
        public TextView mNombre;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Convert view if it is null, or retrieve ViewHolder containing the
        // views if it is not
        ViewHolder holder = null;

        // Check for recycled view to update data if it is available.
        // If not, then create a new one.
        if (convertView == null) {
            convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_list, parent, false);
            holder = new ViewHolder();
            holder.mNombre = (TextView) convertView.findViewById(R.id.nombre);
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
            // Data is looked up by position on every call, so recycled rows always show their
            // current item.
            lista mListaTemp = mListas.get(position);
            // Get the current app context custom Text format font
            Typeface font = ((MLCActivity) mContext).getCustomTextTypeface(0);
            // A lista without an establecimiento throws here; rows read as "name - store".
            holder.mNombre.setText(mListaTemp.getDnombre().concat(" - ").concat(
                    mListaTemp.getEstablecimiento().getDnombre()));
            holder.mNombre.setTypeface(font);
        }

        return convertView;
    }
}
