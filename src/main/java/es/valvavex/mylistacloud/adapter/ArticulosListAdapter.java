/*
 * Shows xarticulo names in a plain list, sorted by name once when the adapter is built. The given
 * list is kept and sorted in place, so the caller's list is reordered too; a null list becomes an
 * empty one. Each row is a single name TextView reused through a ViewHolder.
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
import es.valvavex.mylistacloud.dao.xarticulo;
import es.valvavex.mylistacloud.ui.base.MLCActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter con la lista de articulos
 * 
 */
public class ArticulosListAdapter extends BaseAdapter {
    private List<xarticulo> mArticulos;
    private Context mContext;

    public ArticulosListAdapter(Context context, List<xarticulo> list) {
        if (list != null) {
            this.mArticulos = list;
        }
        else {
            this.mArticulos = new ArrayList<xarticulo>();
        }

    	this.mContext = context;
    	
    	// String.compareTo makes the order case-sensitive, so "Zumo" sorts before "agua". Every
    	// item needs a non-null name, or the sort throws NullPointerException.
    	if (!mArticulos.isEmpty())
    		Collections.sort(mArticulos, new Comparator<xarticulo>() {
    		    @Override
    		    public int compare(xarticulo c1, xarticulo c2) {
    		        return c1.getDnombre().compareTo(c2.getDnombre());
    		    }
    		});
    }

    @Override
    public int getCount() {
        return mArticulos.size();
    }

    @Override
    public xarticulo getItem(int position) {
        return mArticulos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the xarticulo id at the position, whereas getItemId returns only the position.
     */
    public String getItemPK(int position) {
        return mArticulos.get(position).getId_articulo();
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

        // A recycled row whose tag is not a ViewHolder is returned unfilled. The context must be
        // an MLCActivity for the typeface cast.
        if (holder != null) {
            final xarticulo mArticuloTemp = mArticulos.get(position);
            // Seleccionamos la fuente que vamos a utilizar por cada elemento de la lista
            Typeface font = ((MLCActivity) mContext).getCustomTextTypeface(0);

            holder.mNombre.setText(mArticuloTemp.getDnombre());
            holder.mNombre.setTypeface(font);
        }

        return convertView;
    }
}
