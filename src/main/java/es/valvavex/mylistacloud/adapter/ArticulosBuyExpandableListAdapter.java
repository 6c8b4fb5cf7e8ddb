/*
 * Feeds an ExpandableListView with the articles of one list, grouped by family. updateData runs
 * once, in the constructor. It loads the list's articulo rows and each one's xarticulo, then
 * builds two parallel lists indexed by group position (family names and family ids). It also
 * builds three maps keyed by family id that give article names, xarticulo ids and articulo pks by
 * child position. Every accessor turns a group position into a family id and then indexes one of
 * those maps. Row views reload the articulo and the xfamilia to draw strike-through, colours and
 * faded icons. setBuyMarked switches an article between states C and P, saves it and repaints.
 */
package es.valvavex.mylistacloud.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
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
import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.xarticulo;
import es.valvavex.mylistacloud.dao.xfamilia;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticulosBuyExpandableListAdapter extends BaseExpandableListAdapter {

	static class ViewHolderChild {
		public LinearLayout panel;
		public TextView articulo;
		public TextView cantidad;
		public ImageView foto;
		public ImageView nota;
		public String pk;
	}

	static class ViewHolderGroup {
		public LinearLayout panel;
		public TextView lista;
	}

	private Activity context;
	/**
	 * The three maps share keys and ordering: index i in each list refers to the same article
	 * within that family.
	 */
	private Map<String, List<String>> mArtiFam_name;
	private Map<String, List<String>> mArtiFam_id;
	private Map<String, List<String>> mArtiFam_pk;
	/**
	 * mFamilias_name and mFamilias_id grow together, so index g in both is the same group, and a
	 * family id appears only once.
	 */
	private List<String> mFamilias_name;
	private List<String> mFamilias_id;
	private DaoSession mDaoSession;
	private List<articulo> mArticulos;
	private String sIdentificador;

	public ArticulosBuyExpandableListAdapter(final Activity context, final DaoSession mDaoSession, final String sIdentificador) {
		this.context = context;
		this.mDaoSession = mDaoSession;
		this.sIdentificador = sIdentificador;
		this.updateData();
	}

	/**
	 * Only the constructor calls this, so the adapter keeps the grouping as it was when it was
	 * built. Groups follow the order in which each family first appears in mArticulos.
	 */
	private void updateData() {
		this.mFamilias_name = new ArrayList<String>();
		this.mFamilias_id = new ArrayList<String>();

		this.mArtiFam_name = new HashMap<String, List<String>>();
		this.mArtiFam_id = new HashMap<String, List<String>>();
		this.mArtiFam_pk = new HashMap<String, List<String>>();
		this.mArticulos = this.mDaoSession.getArticuloDao().loadAllFromList(
				this.sIdentificador);
		for (final articulo temp : this.mArticulos) {
			final List<String> aux_id = new ArrayList<String>();
			final List<String> aux_name = new ArrayList<String>();
			final List<String> aux_pk = new ArrayList<String>();
			final xarticulo mXArticulo = this.mDaoSession.getXarticuloDao().load(
					temp.getId_articulo());
			// An article whose family id is null joins no group and is not shown.
			if (mXArticulo.getId_familia() != null) {
				// Only the first article of each family builds that family's group. Later articles
				// of the same family were already collected by the inner scan below.
				if (!this.mFamilias_id.contains(mXArticulo.getId_familia())) {
					// Unknown family: fall back to the locale's default family
					if (this.mDaoSession.getXfamiliaDao().load(
							mXArticulo.getId_familia()) == null) {
						// The fallback id is built from the profile locale. For example, locale
						// "es" gives "Fdefault_es_0000".
						final String mLocale = ((DataBase) this.context
								.getApplication()).getLocale();
						final String mIdFam = "Fdefault_"
								.concat(mLocale)
								.concat("_0000");
						mXArticulo.setId_familia(mIdFam);
						// Writes the new family back to the xarticulo row, then clears the session
						// so the reloads in the inner scan read the updated row.
						this.mDaoSession.getXarticuloDao().update(mXArticulo);
						this.mDaoSession.clear();
						// The default family's group, built already, missed this article: add it
						// there.
						if (this.mFamilias_id.contains(mIdFam)) {
							this.mArtiFam_name.get(mIdFam).add(mXArticulo.getDnombre());
							this.mArtiFam_id.get(mIdFam).add(mXArticulo.getId_articulo());
							this.mArtiFam_pk.get(mIdFam).add(temp.getPk_art());
							// Skips building a second group entry for a family id that already has
							// one.
							continue;
						}
					}
					// When the default family has no group yet, execution falls through with
					// mXArticulo now carrying the default id. The inner scan reloads each
					// xarticulo after the clear, so this article matches and joins the new group.
					this.mFamilias_name.add(this.mDaoSession.getXfamiliaDao()
							.load(mXArticulo.getId_familia()).getDnombre());
					this.mFamilias_id.add(mXArticulo.getId_familia());
					// Scans the whole list for members of this family, so child order follows
					// mArticulos. For example, articles A(F1), B(F2), C(F1) give groups [F1, F2]
					// and F1 children [A, C].
					for (final articulo temp2 : this.mArticulos) {
						final xarticulo mXArticulo2 = this.mDaoSession
								.getXarticuloDao().load(temp2.getId_articulo());
						// isEmpty skips articles without a family, and compareTo == 0 is plain
						// string equality.
						if (!StringUtils.isEmpty(mXArticulo2.getId_familia())
								&& mXArticulo.getId_familia()
										.compareTo(mXArticulo2.getId_familia()) == 0) {
							aux_id.add(mXArticulo2.getId_articulo());
							aux_pk.add(temp2.getPk_art());
							aux_name.add(mXArticulo2.getDnombre());
						}
					}
					// Keyed by family id, as the other maps, since two families may share a name.
					this.mArtiFam_name.put(mXArticulo.getId_familia(), aux_name);
					this.mArtiFam_id.put(mXArticulo.getId_familia(), aux_id);
					this.mArtiFam_pk.put(mXArticulo.getId_familia(), aux_pk);
				}
			}
		}

	}

	/**
	 * Returns the article name captured by updateData, without reloading it.
	 */
	@Override
	public String getChild(final int groupPosition, final int childPosition) {
		// Looks up children through the group's family id, as the other maps.
		return this.mArtiFam_name.get(this.mFamilias_id.get(groupPosition)).get(
				childPosition);
	}

	/**
	 * Child ids are positions. Use getChildStringId for the xarticulo id and getChildStringIdPK
	 * for the articulo pk.
	 */
	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		return childPosition;
	}

	/**
	 * Gives the xarticulo id, which two entries of the same article share. getChildStringIdPK
	 * gives the articulo pk, which tells those entries apart.
	 */
	public String getChildStringId(final int groupPosition,
			final int childPosition) {
		return this.mArtiFam_id.get(this.mFamilias_id.get(groupPosition)).get(
				childPosition);
	}

	public String getChildStringIdPK(final int groupPosition,
			final int childPosition) {
		return this.mArtiFam_pk.get(this.mFamilias_id.get(groupPosition)).get(
				childPosition);
	}

	/**
	 * Reads the state through the DAO by pk instead of from the mArticulos snapshot.
	 */
	public String getCestado(final int groupPosition, final int childPosition) {
		return this.mDaoSession.getArticuloDao()
				.load(this.mArtiFam_pk.get(this.mFamilias_id.get(groupPosition))
						.get(childPosition)).getCestado();
	}

	/**
	 * v must be a child row from getChildView, whose tag is a ViewHolderChild with pk set. The
	 * article in mArticulos with that pk is switched: state C asks for confirmation before
	 * returning to P, while P becomes C at once with strike-through. Either way it is flagged
	 * UESTADO_NO_SINCRO, passed to insertAndRefresh, updated through DataBaseUtils, and the
	 * fragment is repainted.
	 */
	public void setBuyMarked(final View v, final MLCFragment fragment) {
		for (final articulo temp : this.mArticulos) {
			if (temp.getPk_art().compareTo(
					((ViewHolderChild) v.getTag()).pk) == 0) {
				final TextView texto = (TextView) v.findViewById(R.id.articulo);
				final TextView texto2 = (TextView) v
						.findViewById(R.id.descripcion);
				final String mCestado = temp.getCestado();
				// Any state other than C or P leaves the row and the article unchanged.
				if (mCestado.compareTo("C") == 0) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							this.context);
					builder.setTitle(R.string.list_buying_title);
					builder.setMessage(R.string.list_buying_message);
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									dialog.cancel();
								}
							});
					builder.setPositiveButton(R.string.accept,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									// Runs only on accept: removes the strike-through and returns
									// the article to P.
									texto.setPaintFlags(texto.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
									texto2.setPaintFlags(texto.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
									temp.setCestado("P");
									temp.setUestado(DaoSession.UESTADO_NO_SINCRO);
									((MLCActivity) ArticulosBuyExpandableListAdapter.this.context)
											.insertAndRefresh(temp);
									DataBaseUtils.update(temp);
									fragment.rePaint(null);
								}
							});
					final AlertDialog dialog = builder.create();
					dialog.show();
				} else if (mCestado.compareTo("P") == 0) {
					texto.setPaintFlags(texto.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
					texto2.setPaintFlags(texto.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
					temp.setCestado("C");
					temp.setUestado(DaoSession.UESTADO_NO_SINCRO);
					((MLCActivity) this.context).insertAndRefresh(temp);
					DataBaseUtils.update(temp);
					fragment.rePaint(null);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {
		ViewHolderChild holder = null;
		// Inflates and tags a new row only when there is no view to recycle. A recycled view
		// supplies its holder through its tag.
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(this.context)
					.inflate(R.layout.item_articulosbuy, parent, false);
			holder = new ViewHolderChild();
			holder.panel = (LinearLayout) convertView
					.findViewById(R.id.fondo_articulosbuy);
			holder.articulo = (TextView) convertView
					.findViewById(R.id.articulo);
			holder.cantidad = (TextView) convertView
					.findViewById(R.id.descripcion);
			holder.foto = (ImageView) convertView
					.findViewById(R.id.imageview_image);
			holder.nota = (ImageView) convertView
					.findViewById(R.id.imageview_nota);
			convertView.setTag(holder);
		}

		// A recycled view whose tag is not a ViewHolderChild leaves holder null, and the view is
		// returned without being bound.
		if (holder == null && convertView != null) {
			final Object tag = convertView.getTag();
			if (tag instanceof ViewHolderChild) {
				holder = (ViewHolderChild) tag;
			}
		}

		if (holder != null) {
			// Loads by this row's own pk, so an article added twice binds each row to its own.
			final articulo mArticuloTemp = this.mDaoSession.getArticuloDao()
					.load(this.getChildStringIdPK(groupPosition, childPosition));
			final xfamilia mXfamilia = this.mDaoSession.getXfamiliaDao()
					.load(this.mFamilias_id.get(groupPosition));
			holder.cantidad.setTypeface(((MLCActivity) this.context)
					.getCustomTextTypeface(0));
			// This comparison ignores case, so the strike-through shows for both "C" and "c".
			if (mArticuloTemp.getCestado().compareToIgnoreCase("C") == 0) {
				// Both branches set the flag explicitly, so a recycled row never keeps the
				// strike-through of another article.
				holder.articulo.setPaintFlags(holder.articulo.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
				holder.cantidad.setPaintFlags(holder.articulo.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.articulo.setPaintFlags(holder.articulo.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				holder.cantidad.setPaintFlags(holder.articulo.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
			// The family colour is stored as a string. Only a numeric value is parsed and applied;
			// otherwise the background is left as it is.
			if (StringUtils.isNumber(mXfamilia.getColor())) {
				holder.panel.setBackgroundColor(Integer.parseInt(mXfamilia.getColor()));
			}
			// Alpha is lowered for a missing photo or note and restored otherwise, so a recycled
			// row does not keep the faded look of an earlier item.
			if (mArticuloTemp.getFoto() == null) {
				// ImageView.setAlpha(int) is used below API 16 and setImageAlpha from 16 on. A
				// value of 80 out of 255 fades the icon.
				if (Build.VERSION.SDK_INT < 16) {
					holder.foto.setAlpha(80);
				} else {
					holder.foto.setImageAlpha(80);
				}
			} else if (Build.VERSION.SDK_INT < 16) {
				holder.foto.setAlpha(255);
			} else {
				holder.foto.setImageAlpha(255);
			}
			if (StringUtils.isEmpty(mArticuloTemp.getDnotas())) {
				if (Build.VERSION.SDK_INT < 16) {
					holder.nota.setAlpha(80);
				} else {
					holder.nota.setImageAlpha(80);
				}
			} else if (Build.VERSION.SDK_INT < 16) {
				holder.nota.setAlpha(255);
			} else {
				holder.nota.setImageAlpha(255);
			}
			// The quantity text is dcantidad, plus the xarticulo units after a space when units
			// are set. For example, "2" and "kg" give "2 kg".
			String mDesc = mArticuloTemp.getDcantidad();
			final xarticulo mXArticulo = this.mDaoSession.getXarticuloDao()
					.load(this.getChildStringId(groupPosition, childPosition));
			if (!StringUtils.isEmpty(mXArticulo.getUnidades())) {
				mDesc = mDesc.concat(" ").concat(mXArticulo.getUnidades());
			}
			holder.cantidad.setText(mDesc);
			// setBuyMarked reads this pk from the view's tag to find the article to switch.
			holder.pk = mArticuloTemp.getPk_art();
			final String articulo1 = this.getChild(groupPosition, childPosition);

			holder.articulo.setTypeface(((MLCActivity) this.context)
					.getCustomTextTypeface(0));
			holder.articulo.setText(articulo1);
			holder.articulo.setSelected(true);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		// Counts children through the id-keyed map, as getChild does.
		return this.mArtiFam_id.get(this.mFamilias_id.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(final int groupPosition) {
		return this.mFamilias_name.get(groupPosition);
	}

	/**
	 * Gives the family id used to load the group's xfamilia.
	 */
	public String getGroupStringId(final int groupPosition) {
		return this.mFamilias_id.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Both family lists grow together in updateData, so either size gives the group count.
		return this.mFamilias_name.size();
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, final ViewGroup parent) {
		ViewHolderGroup holder = null;
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(this.context)
					.inflate(R.layout.group_articulosbuy, parent, false);
			holder = new ViewHolderGroup();
			holder.lista = (TextView) convertView.findViewById(R.id.lista);
			holder.panel = (LinearLayout) convertView
					.findViewById(R.id.fondo_articulosbuy);
			convertView.setTag(holder);
		}

		if (holder == null && convertView != null) {
			final Object tag = convertView.getTag();
			if (tag instanceof ViewHolderGroup) {
				holder = (ViewHolderGroup) tag;
			}
		}

		if (holder != null) {
			final String lista = (String) this.getGroup(groupPosition);
			final xfamilia mXfamilia = this.mDaoSession.getXfamiliaDao().load(
					this.getGroupStringId(groupPosition));
			// Groups use the drawable chosen by DataBase.getDrawableColor rather than the plain
			// colour used by child rows. A colour it does not list gets the default drawable.
			if (StringUtils.isNumber(mXfamilia.getColor())) {
				holder.panel.setBackgroundResource(DataBase.getDrawableColor(Integer
						.parseInt(mXfamilia.getColor())));
			}

			// The height is reset from group_height on every bind, whether or not the view was
			// recycled.
			holder.panel.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, this.context.getResources()
							.getDimensionPixelSize(R.dimen.group_height)));

			holder.lista.setText(lista);
			holder.lista.setTypeface(((MLCActivity) this.context)
					.getCustomTextTypeface(1));
			holder.lista.setSelected(true);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}
}
