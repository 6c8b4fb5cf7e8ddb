/*
 * Shows the given articles, unsorted, each with a checkbox, and tracks which ones are selected in
 * a boolean array parallel to the list. Each row's name comes from loading the article's xarticulo
 * through the activity's DaoSession on every bind. Selection changes through select, selectAll and
 * the row checkbox, and is read back row by row with getIfSelected.
 */
package es.valvavex.mylistacloud.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.xarticulo;
import es.valvavex.mylistacloud.ui.base.BaseMLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter con la lista de articulos
 * 
 */
public class HistoricoArticulosListAdapter extends BaseAdapter {
    private List<articulo> mArticulos;
    private Context mContext;
    /**
     * One flag per article, where index i belongs to mArticulos.get(i). The array is sized once in
     * the constructor, so the list must keep its length while the adapter is in use.
     */
    private boolean[] mSelected;

    public HistoricoArticulosListAdapter(Context context, List<articulo> list) {
        if (list != null) {
            this.mArticulos = list;
        }
        else {
            this.mArticulos = new ArrayList<articulo>();
        }
        mSelected = new boolean[mArticulos.size()];
        for (int i=0;i<mSelected.length;i++)
            mSelected[i] = false;

    	this.mContext = context;
    	
    }

    @Override
    public int getCount() {
        return mArticulos.size();
    }

    @Override
    public articulo getItem(int position) {
        return mArticulos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getItemPK(int position) {
        return mArticulos.get(position).getPk_art();
    }

    /**
     * Returns the article at row when its flag is set and null otherwise, so the selection can be
     * collected by walking rows 0 to getCount() - 1.
     */
    public articulo getIfSelected(int row) {
        if (mSelected[row])
            return mArticulos.get(row);
        else
            return null;
    }

    /**
     * Only sets the flags; the checkboxes show them when their rows are next bound.
     */
    public void selectAll()
    {
        for (int i=0;i<mSelected.length;i++)
            mSelected[i] = true;
    }

    /**
     * Toggles one row's flag, so calling it twice restores the original value; the checkbox click
     * flips the same flag.
     */
    public void select(int ll_posicion)
    {
        mSelected[ll_posicion] = !mSelected[ll_posicion];
    }

    static class ViewHolder {
        public TextView mNombre;
        public CheckBox mSeleccionado;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = (LinearLayout) inflater.inflate(R.layout.item_list_check, parent, false);

            holder = new ViewHolder();
            holder.mNombre = (TextView) convertView.findViewById(R.id.nombre);
            holder.mSeleccionado = (CheckBox) convertView.findViewById(R.id.seleccionado);
            convertView.setTag(holder);
        }

        // Optimización: Caché
        if (holder == null && convertView != null) {
            Object tag = convertView.getTag();

            if (tag instanceof ViewHolder) {
                holder = (ViewHolder) tag;
            }
        }

        if (holder != null) {
            final articulo marticuloTemp = mArticulos.get(position);
            // The context must be a BaseMLCActivity for the DAO session and an MLCActivity for the
            // typeface.
            final xarticulo mxarticuloTemp = ((BaseMLCActivity) mContext).getDaoSession().getXarticuloDao().load(marticuloTemp.getId_articulo());

            Typeface font = ((MLCActivity) mContext).getCustomTextTypeface(0);
            holder.mNombre.setText(mxarticuloTemp.getDnombre());
            holder.mNombre.setTypeface(font);
            // The checkbox is set from the flag on each bind. A fresh listener capturing this
            // position replaces the recycled row's old one, so a click flips the flag of the row
            // now shown.
            holder.mSeleccionado.setChecked(mSelected[position]);
            holder.mSeleccionado.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mSelected[position] = !mSelected[position];
                }
            });
        }

        return convertView;
    }
}
