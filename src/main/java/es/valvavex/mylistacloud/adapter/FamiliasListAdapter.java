/*
 * Shows xfamilia names in a plain list, sorted by name once when the adapter is built. The given
 * list is kept and sorted in place, so the caller's list is reordered as well; a null list becomes
 * an empty one. Each row is a single name TextView reused through a ViewHolder.
 */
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
import es.valvavex.mylistacloud.dao.xfamilia;
import es.valvavex.mylistacloud.ui.base.MLCActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter con la lista de familias
 * 
 */
public class FamiliasListAdapter extends BaseAdapter {
    private List<xfamilia> mFamilias;
    private Context mContext;

    public FamiliasListAdapter(Context context, List<xfamilia> list) {
        if (list != null) {
            this.mFamilias = list;
        }
        else {
            this.mFamilias = new ArrayList<xfamilia>();
        }

    	this.mContext = context;
    	
    	// String.compareTo makes the order case-sensitive, with uppercase before lowercase. Each
    	// family needs a non-null name, or the sort throws NullPointerException.
    	if (!mFamilias.isEmpty())
    		Collections.sort(mFamilias, new Comparator<xfamilia>() {
    		    @Override
    		    public int compare(xfamilia c1, xfamilia c2) {
    		        return c1.getDnombre().compareTo(c2.getDnombre());
    		    }
    		});
    }

    @Override
    public int getCount() {
        return mFamilias.size();
    }

    @Override
    public xfamilia getItem(int position) {
        return mFamilias.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the family's id_familia at the position, whereas getItemId returns only the
     * position.
     */
    public String getItemPK(int position) {
        return mFamilias.get(position).getId_familia();
    }

    static class ViewHolder {
        public TextView mNombre;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = (LinearLayout) inflater.inflate(R.layout.item_list, parent, false);

            holder = new ViewHolder();
            holder.mNombre = (TextView) convertView.findViewById(R.id.nombre);
            convertView.setTag(holder);
        }

        // Optimización: Caché
        if (holder == null && convertView != null) {
            Object tag = convertView.getTag();

            if (tag instanceof ViewHolder) {
                holder = (ViewHolder) tag;
            }
        }

        // A recycled row whose tag is not a ViewHolder is returned unfilled; the typeface cast
        // needs an MLCActivity context.
        if (holder != null) {
            final xfamilia mFamiliaTemp = mFamilias.get(position);
            // Seleccionamos la fuente que vamos a utilizar por cada elemento de la lista
            Typeface font = ((MLCActivity) mContext).getCustomTextTypeface(0);

            holder.mNombre.setText(mFamiliaTemp.getDnombre());
            holder.mNombre.setTypeface(font);
        }

        return convertView;
    }
}
