package es.valvavex.mylistacloud.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.valvavex.mylistacloud.DataBase;
import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.lista;
import es.valvavex.mylistacloud.ui.base.MLCActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the given listas by establecimiento: one group per distinct id_est, holding that store's
 * listas as children.
 */
public class ListasBuyExpandableListAdapter extends BaseExpandableListAdapter {

	private Activity context;

	private List<lista> mListas;
	private DaoSession mDaoSession;

	private List<String> mEstablecimientos_name;
	private List<String> mEstablecimientos_id;
	private Map<String, List<String>> mListasEst_name;
	private Map<String, List<String>> mListasEst_id;
	
	public ListasBuyExpandableListAdapter(Activity context, DaoSession mDaoSession, List<lista> mListas) {
		
		this.context = context;
		
		this.mListas = mListas;
		this.mDaoSession = mDaoSession;
		
		// The group and child tables are built once here; changes to mListas show only after they
		// are rebuilt.
		updateData();
	}
	
	/**
	 * Runs in quadratic time: for each first sighting of a store it scans every lista again.
	 */
	private void updateData() {
		
		mEstablecimientos_name = new ArrayList<String>();
		mEstablecimientos_id = new ArrayList<String>();
		mListasEst_name = new HashMap<String, List<String>>();
		mListasEst_id = new HashMap<String, List<String>>();
		
		for (lista temp: mListas) {
			
			List<String> aux_id = new ArrayList<String>();
			List<String> aux_name = new ArrayList<String>();
			
			// Listas without an establecimiento are left out, and the contains check makes each
			// store id appear once, in order of first sighting.
			if ((temp.getEstablecimiento() != null) && (!mEstablecimientos_id.contains(temp.getId_est()))){
				mEstablecimientos_name.add(temp.getEstablecimiento().getDnombre());
				mEstablecimientos_id.add(temp.getId_est());
				for (lista temp2: mListas) {
					
					if (temp2.getId_est() != null) {
						
						// Children are matched by exact id_est, so ids differing only in case form
						// separate groups.
						if (temp.getId_est().compareTo(temp2.getId_est()) == 0) {
							
							aux_id.add(temp2.getId_lista());
							aux_name.add(temp2.getDnombre());
						}
					}
				}
				// This map is keyed by store name, so two stores sharing a name overwrite each
				// other here; lookups by id use mListasEst_id instead.
				mListasEst_name.put(temp.getEstablecimiento().getDnombre(), aux_name);
				mListasEst_id.put(temp.getId_est(), aux_id);
			}
		}
	}
	
	// hold child row items. For improved performance
	static class ViewHolderChild {

		public TextView lista;
		public LinearLayout panel;
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		
		// The child id comes from the id table, and its name is then found by a case-insensitive
		// search over mListas.
		String id = mListasEst_id.get(mEstablecimientos_id.get(groupPosition)).get(childPosition);
		
		String ls_salida = null;
		
		for (lista temp: mListas) {
			if (temp.getId_lista().compareToIgnoreCase(id) == 0) {
				ls_salida = temp.getDnombre();
				break;
			}
		}
		
		// Null when no lista matches, which leaves the row text empty.
		return ls_salida;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	public String getChildStringId(int groupPosition, int childPosition) {
		
		// Same lookup as getChild but returns the lista key itself.
		return mListasEst_id.get(mEstablecimientos_id.get(groupPosition)).get(childPosition);
	}

	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		// Convert view if it is null, or retrieve ViewHolder containing the
		// views if it is not
		ViewHolderChild holder = null;

		// Check for recycled view to update data if it is available.
		// If not, then create a new one.
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.item_listasbuy, parent, false);
			holder = new ViewHolderChild();
			holder.lista = (TextView) convertView.findViewById(R.id.lista);
			// Store ViewHolder for fast access
			convertView.setTag(holder);
		}

		// If recycled view has a ViewHolder but it is empty, retrieve it.
		if (holder == null && convertView != null) {
			Object tag = convertView.getTag();
			if (tag instanceof ViewHolderChild) {
				holder = (ViewHolderChild) tag;
			}
		}

		// From ViewHolder, retrieve data we had set as texts,
		// and set them on the TextViews
		if (holder != null) {
			// Rows are rebound from getChild on every call, so recycled views show the right
			// lista.
			String mNombreLista = (String) this.getChild(groupPosition, childPosition);

			holder.lista.setText(mNombreLista);

			// Get the current app context custom Text format font
			holder.lista.setTypeface(((MLCActivity) context).getCustomTextTypeface(0));
			// Enable horizontal marquee text scroller on TextView
			holder.lista.setSelected(true);
		}

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {

		// Every group id has an entry in mListasEst_id, since updateData puts one for each id it
		// adds.
		return mListasEst_id.get(mEstablecimientos_id.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		
		return mEstablecimientos_name.get(groupPosition);
	}
	
	public Object getEstablecimientoId(int groupPosition) {
		
		return mEstablecimientos_id.get(groupPosition);
	}

	public String getGroupStringId(int groupPosition) {

		return mEstablecimientos_id.get(groupPosition);
	}

	public int getGroupCount() {

		return mEstablecimientos_name.size();
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	// hold group row items. For improved performance
	static class ViewHolderGroup {

		public TextView establecimiento;
		public LinearLayout panel;
	}
	
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		// Convert view if it is null, or retrieve ViewHolder containing the
		// views if it is not
		ViewHolderGroup holder = null;

		// Check for recycled view to update data if it is available.
		// If not, then create a new one.
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.group_listasbuy, parent, false);
			holder = new ViewHolderGroup();
			holder.panel = (LinearLayout) convertView.findViewById(R.id.fondo_establecimientobuy);
			holder.establecimiento = (TextView) convertView.findViewById(R.id.establecimiento);
			
			// Store ViewHolder for fast access
			convertView.setTag(holder);
		}

		// If recycled view has a ViewHolder but it is empty, retrieve it.
		if (holder == null && convertView != null) {
			Object tag = convertView.getTag();
			if (tag instanceof ViewHolderGroup) {
				holder = (ViewHolderGroup) tag;
			}
		}

		// From ViewHolder, retrieve data we had set as texts,
		// and set them on the TextViews
		if (holder != null) {
			String lista = (String) this.getGroup(groupPosition);
			
			// Loads the store from the database on every bind; a store missing from the database
			// makes load return null and this throws.
			String mColor = this.mDaoSession.getEstablecimientoDao().load(mEstablecimientos_id.get(groupPosition)).getColor();
			
			if (mColor != null) {
				
				// The stored color is a numeric string turned into a drawable through DataBase; a
				// non-numeric value throws NumberFormatException.
				holder.panel.setBackgroundResource(DataBase.getDrawableColor(Integer.parseInt(mColor)));
			} else {
				// No colour: no background, as a freshly inflated row, not the previous store's.
				holder.panel.setBackgroundResource(0);
			}
			
			// Height group row
			holder.panel.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
					context.getResources().getDimensionPixelSize(R.dimen.group_height)));
			
			holder.establecimiento.setText(lista);
			
			// Get the current app context custom Text format font
			holder.establecimiento.setTypeface(((MLCActivity) context).getCustomTextTypeface(1));
			// Enable horizontal marquee text scroller on TextView
			holder.establecimiento.setSelected(true);
		}
		return convertView;
	}

	/**
	 * Reports stable ids although ids are positions, which holds only while the data is unchanged.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
