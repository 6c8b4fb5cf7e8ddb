/*
 * Shows establishments in a list with at most one entry per exact name, preferring the current
 * user's own copy, and sorted by name. The constructor filters into a new list and then sorts that
 * list, so the caller's list is read but not reordered. The context must be a BaseMLCActivity to
 * supply the user's profile, and an MLCActivity for the row typeface. Rows reuse a ViewHolder that
 * holds the name TextView.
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
import es.valvavex.mylistacloud.dao.establecimiento;
import es.valvavex.mylistacloud.ui.base.BaseMLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter con la lista de establecimientos
 * 
 */
public class EstablecimientosListAdapter extends BaseAdapter {
    private List<establecimiento> mEstablecimientos;
    private Context mContext;

    public EstablecimientosListAdapter(Context context, List<establecimiento> list) {
        if (list != null) {
            this.mEstablecimientos = list;
        }
        else {
            this.mEstablecimientos = new ArrayList<establecimiento>();
        }
        
    	this.mContext = context;
    	
        // Filtramos la lista de Establecimientos para mostrar solo los mios, sin repeticion
        int i, j;
        String temp;
        establecimiento atemp;
        List<establecimiento> lista_ok = new ArrayList<establecimiento>();
        // lista_ok is the filtered result, and mValues_name records each name the first time an
        // entry with it is kept.
        List<String> mValues_name = new ArrayList<String>();
        for (i=0;i<mEstablecimientos.size();i++)
        {
            atemp = mEstablecimientos.get(i);
            temp =  atemp.getDnombre();
            // The first-seen check and the replacement match below are both case-sensitive, so
            // "Bar" and "bar" both stay and a user-owned copy replaces only its own spelling.
            if (!mValues_name.contains(temp))
            {
                lista_ok.add(atemp);
                mValues_name.add(atemp.getDnombre());
            }
            else if (atemp.getId_est().contains(((BaseMLCActivity) context).getProfile().getId_usr()))
            {
                // A later duplicate whose id_est contains the current user's id replaces the kept
                // entry of that name. The old entry is removed from its place and the new one
                // appended; the final sort restores the order. With user id "u7", [Bar(e1),
                // Bar(e2u7), Cafe(e3)] becomes [Bar(e2u7), Cafe(e3)]. If several such copies exist
                // the last one wins, and a duplicate without the user id is dropped.
                for (j=0;j<lista_ok.size();j++)
                    if (lista_ok.get(j).getDnombre().compareTo(atemp.getDnombre()) == 0)
                    {
                        lista_ok.remove(j);
                        break;
                    }
                lista_ok.add(atemp);
            }
        }
        // From here on, positions and getItemPK refer to the filtered list, not to the list passed
        // in.
        mEstablecimientos = lista_ok;

    	// The order is case-sensitive through String.compareTo, and every kept entry needs a
    	// non-null name.
    	if (!mEstablecimientos.isEmpty())
    		Collections.sort(mEstablecimientos, new Comparator<establecimiento>() {
    		    @Override
    		    public int compare(establecimiento c1, establecimiento c2) {
    		        return c1.getDnombre().compareTo(c2.getDnombre());
    		    }
    		});
    }

    @Override
    public int getCount() {
        return mEstablecimientos.size();
    }

    @Override
    public establecimiento getItem(int position) {
        return mEstablecimientos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the establishment's id_est at the position, whereas getItemId returns only the
     * position.
     */
    public String getItemPK(int position) {
        return mEstablecimientos.get(position).getId_est();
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
            final establecimiento mEstablecimientoTemp = mEstablecimientos.get(position);
            // Seleccionamos la fuente que vamos a utilizar por cada elemento de la lista
            Typeface font = ((MLCActivity) mContext).getCustomTextTypeface(0);

            holder.mNombre.setText(mEstablecimientoTemp.getDnombre());
            holder.mNombre.setTypeface(font);
        }

        return convertView;
    }
}
