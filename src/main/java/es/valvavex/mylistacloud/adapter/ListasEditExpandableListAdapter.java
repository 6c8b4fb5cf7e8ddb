/*
 * Groups every stored list under its store for an expandable list in the edit screen. The
 * constructor loads all lists from the DAO session once and builds parallel data: store ids and
 * names by group position, and maps from store id to the ids and names of that store's lists, in
 * load order. The group and child getters look these up by position, and both view methods reload
 * the store from the DAO on each bind to paint its colour. A group row's image opens the store
 * editor with that group's store id. Lists with no store join no group, and the data does not
 * change after construction.
 */
package es.valvavex.mylistacloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.valvavex.mylistacloud.DataBase;
import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.lista;
import es.valvavex.mylistacloud.ui.EstablecimientoEditActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListasEditExpandableListAdapter extends BaseExpandableListAdapter {

	private Activity context;

	private DaoSession mDaoSession;
	private List<lista> mListas;

	/**
	 * Store names and store ids share an index, so position n in both lists is the same group.
	 */
	private List<String> mEstablecimientos_name;
	private List<String> mEstablecimientos_id;
	/**
	 * Both maps are keyed by store id, and each value keeps the lists in the order the DAO
	 * returned them.
	 */
	private Map<String, List<String>> mListasEst_name;
	private Map<String, List<String>> mListasEst_id;

	public ListasEditExpandableListAdapter(Activity context, DaoSession mDaoSession) {
		
		this.context = context;

		this.mListas = mDaoSession.getListaDao().loadAllList();
		this.mDaoSession = mDaoSession;

		mEstablecimientos_name = new ArrayList<String>();
		mEstablecimientos_id = new ArrayList<String>();
		mListasEst_name = new HashMap<String, List<String>>();
		mListasEst_id = new HashMap<String, List<String>>();
		
		for (lista temp: mListas) {
			
			List<String> aux_id = new ArrayList<String>();
			List<String> aux_name = new ArrayList<String>();
			
			// The contains check makes a store a group only once, at the position of its first
			// list. Example: lists A(s1), B(s2), C(s1) give groups s1 and s2, with s1 holding A
			// and C.
			if ((temp.getEstablecimiento() != null) && (!mEstablecimientos_id.contains(temp.getId_est()))){
				mEstablecimientos_name.add(temp.getEstablecimiento().getDnombre());
				mEstablecimientos_id.add(temp.getId_est());
				// A full pass over all lists for each new store, so the cost grows with lists
				// times stores.
				for (lista temp2: mListas) {
					// Lists with no store id are skipped and cannot match any store.
					if (temp2.getId_est() != null) {
						if (temp.getId_est().compareTo(temp2.getId_est()) == 0) {
							aux_id.add(temp2.getId_lista());
							aux_name.add(temp2.getDnombre());
						}
					}
				}
				// Keyed by id rather than name, which is the key getChild uses for its lookup.
				mListasEst_name.put(temp.getId_est(), 
						aux_name);
				mListasEst_id.put(temp.getId_est(), aux_id);
			}
		}
	}

	public Object getChild(int groupPosition, int childPosition) {
		
		// Names are found through the store id, so two stores with the same name keep their own
		// child lists.
		return mListasEst_name.get(mEstablecimientos_id.get(groupPosition)).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	public String getChildStringId(int groupPosition, int childPosition) {
		
		return mListasEst_id.get(mEstablecimientos_id.get(groupPosition)).get(childPosition);
	}

	/**
	 * The row's text comes from getChild, and its background colour from a fresh DAO load of the
	 * group's store.
	 */
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		final String articulo = (String) getChild(groupPosition, childPosition);
		LayoutInflater inflater = context.getLayoutInflater();

		if (convertView == null) {
			// Inflated without a parent, so the root's layout params from the XML are not applied.
			convertView = inflater.inflate(R.layout.item_listasedit, null);
		}
		
		
		
		String mColor = mDaoSession.getEstablecimientoDao().load(mEstablecimientos_id.get(groupPosition)).getColor();
		
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.fondo_listasedit);
		
		if (mColor != null) {
			// The stored colour text is parsed as an int and set directly as a colour, while the
			// group row maps it to a drawable.
			ll.setBackgroundColor(Integer.parseInt(mColor));
		}
		
		TextView item = (TextView) convertView.findViewById(R.id.lista);

		item.setText(articulo);
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {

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

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		String establecimiento = (String) getGroup(groupPosition);
		// Copied into a final local so the click listener can capture the group position.
		final int id = groupPosition;

		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.group_listasedit, null);
		}
		
		String mColor = mDaoSession.getEstablecimientoDao().load(mEstablecimientos_id.get(groupPosition)).getColor();
		
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.fondo_establecimientoedit);
		
		if (mColor != null) {
		
			ll.setBackgroundResource(DataBase.getDrawableColor(Integer.parseInt(mColor)));
		}
		
		// Height group row
		ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dpToPx(44)));
		
		// The listener is set again on each bind, so a recycled row opens the store at its current
		// position.
		ImageView mImageView = (ImageView) convertView.findViewById(R.id.imageview_establecimientoedit);
		
		// Edit group item
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				Intent mIntent = new Intent(context, EstablecimientoEditActivity.class);
				// The extra key is the text of the string resource R.string.id, and its value is
				// this group's store id.
				mIntent.putExtra(context.getString(R.string.id), getGroupStringId(id));
				context.startActivity(mIntent);
			}
		});
		
		TextView item = (TextView) convertView.findViewById(R.id.establecimiento);
		item.setTypeface(null, Typeface.BOLD);
		item.setText(establecimiento);
		
		return convertView;
	}
	
	/**
	 * Converts dp to pixels using the screen's display density, rounded to the nearest whole
	 * pixel.
	 */
	public int dpToPx(int dp) {
		
	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    // Uses the density bucket, as the system does for dp, so 44 dp at xhdpi gives 88 px.
	    int px = Math.round(dp * displayMetrics.density);
	    
	    return px;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
