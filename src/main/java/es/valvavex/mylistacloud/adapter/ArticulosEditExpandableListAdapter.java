/*
 * Groups the articles loaded for one identifier under their families and shows them in an
 * expandable list whose rows edit each article's quantity. The constructor does all the grouping
 * up front. It walks the articles and opens a group the first time a family id appears, then fills
 * that group by rescanning every article for the same family. The per-group lists go into three
 * maps keyed by family id. Group and child accessors turn positions into a family id and a list
 * index. Row views reload the article and family from the DAO session on each bind and write
 * quantity changes both locally and through DataBaseUtils.update.
 */
package es.valvavex.mylistacloud.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.valvavex.mylistacloud.DataBase;
import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.xarticulo;
import es.valvavex.mylistacloud.dao.xfamilia;
import es.valvavex.mylistacloud.ui.FamiliaEditActivity;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticulosEditExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Used only to delay the select-all on a quantity field that gains focus; the no-argument
	 * Handler posts to the looper of the thread that built the adapter.
	 */
	private Handler			handler = new Handler();

	private DaoSession mDaoSession;
	private Activity context;
	/**
	 * Group names and ids are parallel lists: index i in both is the same group, in the order
	 * families were first met among the articles, and getGroupCount uses the size of the name
	 * list.
	 */
	private List<String> mFamilias_name;
    private List<String> mFamilias_id;
	/**
	 * Keyed by family id, as mArtiFam_id, since two families may share a display name.
	 */
	private Map<String, List<String>> mArtiFam_name;
    /**
     * Per family id, the xarticulo id of each child, while mArtiIdFam_id holds the article primary
     * keys. The lists of all three maps for one family run in step, so index j in each is the same
     * child.
     */
    private Map<String, List<String>> mArtiFam_id;
    private Map<String, List<String>> mArtiIdFam_id;
	/**
	 * Loaded once in the constructor; getCantidad reads it and the group lists are built from it,
	 * but none of them is reloaded later.
	 */
	private List<articulo> mArticulos;

    /**
     * Each article is looked up in the xarticulo DAO once in the outer loop, and again for every
     * article in each group's rescan. With n articles in f families that is about n + f·n loads.
     */
    public ArticulosEditExpandableListAdapter(Activity p_context, DaoSession p_DaoSession, String sIdentificador) {
		this.context = p_context;

		mDaoSession = p_DaoSession;
		mFamilias_name = new ArrayList<String>();
        mFamilias_id = new ArrayList<String>();
		mArtiFam_name = new HashMap<String, List<String>>();
        mArtiFam_id = new HashMap<String, List<String>>();
        mArtiIdFam_id = new HashMap<String, List<String>>();

		mArticulos = mDaoSession.getArticuloDao().loadAllPendientesFromList(sIdentificador);
		// An article is skipped here when its xarticulo has a null family id or its family already
		// has a group; null-family articles never end up in any group.
		for (articulo temp : mArticulos)
		{
			// Fresh lists for each article; they become a new group's child lists only if this
			// article opens a group, and are dropped otherwise.
			List<String> aux_id = new ArrayList<String>();
			List<String> aux_name = new ArrayList<String>();
            List<String> aux_idarticulo = new ArrayList<String>();
			
			// Obtenemos el articulo relacionado con este articulo_lista
			xarticulo mXArticulo = mDaoSession.getXarticuloDao().load(temp.getId_articulo());
			// Obtenemos el idfamilia de ese articulo
			if (mXArticulo.getId_familia() != null && !mFamilias_id.contains(mXArticulo.getId_familia()))
			{
                // A family id with no xfamilia row is replaced by the locale's default family id,
                // e.g. locale "es" gives "Fdefault_es_0000". The change is saved locally and
                // pushed online.
                if (mDaoSession.getXfamiliaDao().load(mXArticulo.getId_familia()) == null) {
                    String mLocale = ((DataBase) context.getApplication()).getLocale();
                    String mIdFam = "Fdefault_".concat(mLocale).concat("_0000");
                    mXArticulo.setId_familia(mIdFam);
                    mDaoSession.getXarticuloDao().update(mXArticulo);
                    // The session is cleared right after the update, so the loads that follow read
                    // stored rows, including the family just rewritten.
                    mDaoSession.clear();

                    // Actualizamos online
                    DataBaseUtils.update(mXArticulo);

                    // The default family's group, built already, missed this article: add it there.
                    if (mFamilias_id.contains(mIdFam)) {
                        // The default group's child lists were filled while this article still had
                        // its old family, so the article is appended to them by hand. The loop
                        // then moves on without opening a second group for the same id.
                        mArtiFam_name.get(mIdFam).add(mXArticulo.getDnombre());
                        mArtiFam_id.get(mIdFam).add(mXArticulo.getId_articulo());
                        mArtiIdFam_id.get(mIdFam).add(temp.getPk_art());
                        continue;
                    }
                }

                // ID de la Familia de este Articulo
                final String mIdFamilia = mXArticulo.getId_familia();
                // Name de la Familia de este Articulo
				mFamilias_name.add(mDaoSession.getXfamiliaDao().load(mIdFamilia).getDnombre());
                // ID de la Familia de este Articulo
				mFamilias_id.add(mXArticulo.getId_familia());

				// Obtenemos todos los articulos pertenecientes a esta mIdFamilia
				for (articulo temp2 : mArticulos)
				{
                    // Obtenemos el articulo relacionado con este articulo_lista y con la misma mIdFamilia
                    xarticulo mXArticulo2 = mDaoSession.getXarticuloDao().load(temp2.getId_articulo());
                    // The rescan covers the whole list, including articles before the current one,
                    // so a group collects every article of its family in list order; articles with
                    // a null family are passed over.
                    if (mXArticulo2.getId_familia() != null) {
                        // compareTo equal to 0 means the two family id strings have the same
                        // content.
                        if (mXArticulo.getId_familia().compareTo(mXArticulo2.getId_familia()) == 0) {
                            // ID del Articulo de la Familia de este Articulo
                            aux_id.add(mXArticulo2.getId_articulo());
                            // Name del Articulo de la Familia de este Articulo
                            aux_name.add(mXArticulo2.getDnombre());
                            // PK del Articulo de la Familia de este Articulo
                            aux_idarticulo.add(temp2.getPk_art());
                        }
                    }
				}
                // Name de los Articulos dentro de una mIdFamilia
                mArtiFam_name.put(mXArticulo.getId_familia(), aux_name);
                // ID de los Articulos dentro de una mIdFamilia
                mArtiFam_id.put(mXArticulo.getId_familia(), aux_id);
                // PK de los Articulos dentro de una mIdFamilia
                mArtiIdFam_id.put(mXArticulo.getId_familia(), aux_idarticulo);
			}
		}
	}

    /**
     * Returns the quantity of the first loaded article whose xarticulo id equals id; an id
     * matching no article yields "1".
     */
    @SuppressWarnings("unused")
	public String getCantidad(String id)	{
		String dcantidad;

		for (articulo temp2 : mArticulos)
			if (temp2.getId_articulo().compareTo(id) == 0) {
				dcantidad = temp2.getDcantidad();
	
				return dcantidad;
			}
		dcantidad = "1";
		
		return dcantidad;
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// Goes through the family id to reach the child names; see the note on mArtiFam_name.
		return mArtiFam_name.get(mFamilias_id.get(groupPosition)).get(childPosition);
	}

	/**
	 * The child id is only its position inside the group, so the same number repeats in every
	 * group.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

    /**
     * Resolves the group to its family id, as getChild does, then returns the child's xarticulo
     * id; a position past the group's list throws IndexOutOfBoundsException.
     */
    public String getChildStringId(int groupPosition, int childPosition) {
        return mArtiFam_id.get(mFamilias_id.get(groupPosition)).get(childPosition);
    }

    /**
     * Returns the child's article primary key; getChildView uses it to reload the article row.
     */
    public String getArticuloId(int groupPosition, int childPosition)
    {
        return mArtiIdFam_id.get(mFamilias_id.get(groupPosition)).get(childPosition);
    }

    /**
     * Listeners on a recycled row are replaced on every bind with ones bound to this row's
     * article, so the buttons and field never edit the article the row showed before.
     */
    @Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView==null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = (LinearLayout) inflater.inflate(R.layout.item_articulosedit, parent, false);
        }

        String articulo = getChild(groupPosition, childPosition);
        TextView item = (TextView) convertView.findViewById(R.id.articulo);
		// The context must be an MLCActivity for this cast.
		Typeface font = ((MLCActivity) context).getCustomTextTypeface(0);
		item.setTypeface(font);
		item.setText(articulo);
        item.setSelected(true);

        // The article and family are reloaded from the DAO on each bind, so the quantity shown is
        // the stored value.
        final articulo mArticuloTemp = mDaoSession.getArticuloDao().load(getArticuloId(groupPosition, childPosition));
        final xfamilia mXfamilia = mDaoSession.getXfamiliaDao().load(mFamilias_id.get(groupPosition));

        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.fondo_articulosedit);
        // The family colour is kept as text; only a numeric string is parsed and applied as the
        // background colour int.
        if (StringUtils.isNumber(mXfamilia.getColor())) {
            // Cambiamos el color del fondo
            ll.setBackgroundColor(Integer.parseInt(mXfamilia.getColor()));
        }

		// Cantidad del Articulo de la mIdFamilia
        final EditText cantidad = (EditText) convertView.findViewById(R.id.itemarticulosedit_cantidad);
		font = ((MLCActivity) context).getCustomTextTypeface(0);
		cantidad.setTypeface(font);
		cantidad.setText(mArticuloTemp.getDcantidad());
        // On focus loss the typed text is saved only if it differs, ignoring case, from the stored
        // quantity. The article is then marked not synchronised, stored with insertAndRefresh and
        // sent online. Focus gain only schedules the text selection.
        cantidad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                {
                    EditText editText = (EditText)v;
                    String input = editText.getText().toString();
                    if (mArticuloTemp.getDcantidad().compareToIgnoreCase(input) != 0) {
                        mArticuloTemp.setUestado(DaoSession.UESTADO_NO_SINCRO);
                        // An emptied field is stored as quantity "1", while the field itself keeps
                        // the empty text.
                        if (input.compareTo("") == 0) {
                            mArticuloTemp.setDcantidad("1");
                        } else {
                            mArticuloTemp.setDcantidad(input);
                        }
                        mDaoSession.insertAndRefresh(context, mArticuloTemp);

                        // Actualizamos online
                        DataBaseUtils.update(mArticuloTemp);
                    }
                } else {
					final EditText editText = (EditText)v;
					// After 600 ms the whole text is selected, and focus is requested again if it
					// moved away, so typing replaces the quantity. Any exception thrown by the
					// view at that point is ignored.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								editText.selectAll();
								if (!editText.isFocused()) {
									editText.requestFocus();
								}
							} catch (Exception e) {
							}
						}
					}, 600);
                }
            }
        });
		
		Button boton2 = (Button) convertView.findViewById(R.id.itemarticulosedit_button_inc);
        boton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Starts from the field's current text rather than the stored quantity, so a typed
                // but unsaved value is the base. The result goes to the field and the article, is
                // stored with insertOrReplace and is sent online.
                String mNewValor = StringUtils.incrementa(cantidad.getText().toString(), 1);
                cantidad.setText(mNewValor);

                mArticuloTemp.setUestado(DaoSession.UESTADO_NO_SINCRO);
                mArticuloTemp.setDcantidad(mNewValor);
                mDaoSession.insertOrReplace(mArticuloTemp);

                // Actualizamos online
                DataBaseUtils.update(mArticuloTemp);
            }
        });

        Button boton3 = (Button) convertView.findViewById(R.id.itemarticulosedit_button_dec);
        boton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same steps as the increment button, using StringUtils.decrementa with a step of
                // 1.
                String mNewValor = StringUtils.decrementa(cantidad.getText().toString(), 1);
                cantidad.setText(mNewValor);

                mArticuloTemp.setUestado(DaoSession.UESTADO_NO_SINCRO);
                mArticuloTemp.setDcantidad(mNewValor);
                mDaoSession.insertOrReplace(mArticuloTemp);

                // Actualizamos online
                DataBaseUtils.update(mArticuloTemp);
            }
        });

		// The row's tag holds the article primary key, so code working with this row's view can
		// find the article.
		convertView.setTag(mArticuloTemp.getPk_art());
		
		return convertView;
	}

	/**
	 * Counts children from the id list, which has the same length as the name list.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return mArtiFam_id.get(mFamilias_id.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mFamilias_name.get(groupPosition);
	}

    /**
     * Returns the family id behind a group; getGroupView uses it to load the family and as the
     * extra for FamiliaEditActivity.
     */
    public String getGroupStringId(int groupPosition) {
        return mFamilias_id.get(groupPosition);
    }

    @Override
	public int getGroupCount() {
		return mFamilias_name.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Caches a group row's views in its tag so that a recycled row skips findViewById.
	 */
	static class ViewHolderGroup {
        public LinearLayout panel;
        public TextView lista;
        public ImageView imagen;
    }

    @Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolderGroup holder = null;

		if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = (LinearLayout) inflater.inflate(R.layout.group_articulosedit, parent, false);

            holder = new ViewHolderGroup();
            holder.panel = (LinearLayout) convertView.findViewById(R.id.fondo_articulosedit);
            holder.lista = (TextView) convertView.findViewById(R.id.lista);
            holder.imagen = (ImageView) convertView.findViewById(R.id.imageview_listaedit);

            convertView.setTag(holder);
        }

		// A recycled view gets its holder back from the tag; if the tag is not a ViewHolderGroup,
		// the view is returned unbound.
		if (holder == null && convertView != null) {
			Object tag = convertView.getTag();

			if (tag instanceof ViewHolderGroup) {
				holder = (ViewHolderGroup) tag;
			}
		}

		if (holder != null) {
			final String lista = (String) getGroup(groupPosition);
			final xfamilia mXfamilia = mDaoSession.getXfamiliaDao().load(getGroupStringId(groupPosition));

            // For groups, DataBase.getDrawableColor turns the numeric colour into a background
            // resource instead of a plain colour.
            if (StringUtils.isNumber(mXfamilia.getColor())) {
                holder.panel.setBackgroundResource(DataBase.getDrawableColor(Integer.parseInt(mXfamilia.getColor())));
            }

            // The row height is reset from the group_height dimension on every bind.
            holder.panel.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.group_height)));

			Typeface font = ((MLCActivity) context).getCustomTextTypeface(1);
			holder.lista.setTypeface(font);
			holder.lista.setText(lista);
			// Tapping the image opens FamiliaEditActivity with this group's family id as an extra
			// keyed by the id string resource, then slides it in from the right.
			holder.imagen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					Intent mIntent = new Intent(context, FamiliaEditActivity.class);

					mIntent.putExtra(context.getString(R.string.id), getGroupStringId(groupPosition));
					context.startActivity(mIntent);

					context.overridePendingTransition(R.anim.slide_right, R.anim.no_anim);
                }
            });
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
