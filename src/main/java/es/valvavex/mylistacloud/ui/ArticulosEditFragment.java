/*
 * Edits the items of one list, identified by sIdentificador: a text box with autocomplete adds
 * items by name, and an expandable list shows the list's pending items with a long-press menu to
 * edit or delete them. Every repaint goes through inicializa, which refills the name and id lookup
 * via cargarDatos, wires the input handlers, reloads the pending items and rebuilds the list
 * adapter. grabarDatos adds an item, creating an xarticulo entry first when the name is unknown,
 * and stores the new key in sScrollToRow for the next inicializa. Deleting sets state B and shows
 * a timed undo bar that sets it back to P.
 */
package es.valvavex.mylistacloud.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import es.valvavex.mylistacloud.DataBase;
import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.adapter.ArticulosEditExpandableListAdapter;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.xarticulo;
import es.valvavex.mylistacloud.dao.xarticuloDao;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.ui.menu.MenuFragmentDialog;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ArticulosEditFragment extends MLCFragment {
    private AutoCompleteTextView mArticuloNew;

    private ExpandableListView mListView;
    /**
     * Id of the list being edited, taken from the fragment arguments or the saved state;
     * inicializa finishes the activity when it is empty.
     */
    private String sIdentificador;
    /**
     * Set together with sNewIdentificador by a long press on a child row, and read later in
     * onMenuItemSelected when a menu entry is chosen.
     */
    private String sArticuloId;
    private String sNewIdentificador;

    /**
     * Key of the last inserted row, set by grabarDatos and cleared by the next inicializa once it
     * has scrolled.
     */
    private String sScrollToRow;

    /**
     * Parallel lists: index i of mValues_name is the display name and index i of mValues_id its
     * xarticulo id, so every add and remove must touch both at the same index.
     */
    private ArrayList<String> mValues_name = new ArrayList<>();
    private ArrayList<String> mValues_id = new ArrayList<>();

    /**
     * Pending items of this list as last loaded by inicializa; grabarDatos scans it so the same
     * name is not added twice.
     */
    private List<articulo> mArticulos;

    /**
     * Last row marked deleted, kept so the undo bar can set it back to pending.
     */
    articulo mDeleted;

    /**
     * Code sent to mCallback.onItemSelected when the Edit entry of the long-press menu is chosen.
     */
    protected static final int ITEM_ID_EDIT = 99;
    protected static final int ITEM_ID_DELETE = 98;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments take precedence over saved state; with neither, sIdentificador stays null and
        // inicializa ends the activity.
        if (getArguments().containsKey(getString(R.string.id))) {
            // loading the id_mLista
            sIdentificador = getArguments().getString(getString(R.string.id));
        } else if (savedInstanceState != null) {
            sIdentificador = savedInstanceState.getString(getString(R.string.id));
        }

        return inflater.inflate(R.layout.fragment_articulosedit, container, false);
    }

    @Override
    public void onResume() {
        // A menu dialog left over from before the pause still points at stale row ids, so it is
        // removed before the list is redrawn.
        Fragment prev = getChildFragmentManager().findFragmentByTag("MenuFragmentDialog");
        if (prev != null) {
            getChildFragmentManager().beginTransaction().remove(prev).commit();
        }

        ((MLCActivity) getActivity()).getSupportActionBar()
        .setTitle(R.string.menu_editar_lista);

        // Rebuilds the whole screen on every resume, so data changed elsewhere shows up.
        rePaint(null);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after the framework pause, once any item added or deleted here is already stored
        // locally.
        updateToServer();
    }

    @Override
    public void rePaint(MiListaEvent event) {
        inicializa();
    }

    /**
     * Rebuilds everything from the database, so it is safe to call again after every save, delete
     * or undo.
     */
    private void inicializa() {
        if (StringUtils.isEmpty(sIdentificador)) {
            getActivity().finish();
        }

        mArticuloNew = (AutoCompleteTextView) getView().findViewById(
                R.id.articulosedit_text);
        // Must run before the adapter is built, because the suggestions array is copied from
        // mValues_name at this point.
        cargarDatos();
        String[] mValues = mValues_name.toArray(new String[mValues_name.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, mValues);
        mArticuloNew.setAdapter(adapter);
        mArticuloNew.setTypeface(((MLCActivity) getActivity())
                .getCustomTextTypeface(Typeface.NORMAL));

        // Enter or the Done action saves the typed name; any other action returns false so the
        // keyboard handles it as usual.
        mArticuloNew.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                boolean retval = true;
                if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || (keyCode == EditorInfo.IME_ACTION_DONE)) {
                    if (grabarDatos()) {
                        rePaint(null);
                    }
                } else {
                    retval = false;
                }
                return retval;
            }
        });

        // Choosing a suggestion fills the box with that name, which grabarDatos then maps to the
        // existing id.
        mArticuloNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (grabarDatos()) {
                    rePaint(null);
                }
            }

        });

        getView().findViewById(R.id.articulosedit_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With text typed the name is saved here; with an empty box the host
                        // activity is asked to open its own add flow with mode 1.
                        if (mArticuloNew.getText().toString().trim().compareToIgnoreCase("") != 0) {
                            if (grabarDatos()) {
                                rePaint(null);
                            }
                        } else {
                            if (getActivity() instanceof ArticulosEditActivity) {
                                ((ArticulosEditActivity) getActivity()).addArticulo(1, null, null);
                            } else if (getActivity() instanceof ListasBuyActivity) {
                                ((ListasBuyActivity) getActivity()).addArticulo(1, null, null);
                            }
                        }
                    }
                });

        // Only pending rows of this list are loaded; rows marked B by a delete drop out here.
        mArticulos = getDaoSession().getArticuloDao().loadAllPendientesFromList(sIdentificador);

        if (mArticulos != null) {
            mListView = (ExpandableListView) getActivity().findViewById(
                    R.id.articulosedit_listas);

            if (mListView != null) {
                final ArticulosEditExpandableListAdapter mAdapter = new ArticulosEditExpandableListAdapter(
                        getActivity(), getDaoSession(), sIdentificador);
                mListView.setAdapter(mAdapter);

                // Only child rows (items) open the menu; a long press on a group header returns
                // false and falls through to default handling.
                mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        final int itemType = ExpandableListView.getPackedPositionType(id);
                        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                            final int groupPosition = ExpandableListView
                                    .getPackedPositionGroup(id);
                            final int childPosition = ExpandableListView
                                    .getPackedPositionChild(id);
                            // The item id locates the list row in onMenuItemSelected, and the row
                            // id is what the Edit callback receives.
                            sNewIdentificador = mAdapter.getChildStringId(groupPosition, childPosition);
                            sArticuloId = mAdapter.getArticuloId(groupPosition, childPosition);

                            // Entry 0 is Edit and entry 1 is Delete, matching the switch in
                            // onMenuItemSelected.
                            int[] mMenuIcons = new int[2];
                            int[] mMenuTitles = new int[2];
                            mMenuIcons[0] = R.drawable.ic_action_edit;
                            mMenuIcons[1] = R.drawable.ic_action_remove;
                            mMenuTitles[0] = R.string.menu_editar_articulo;
                            mMenuTitles[1] = R.string.menu_eliminar_articulo;

                            // Diálogo menú
                            MenuFragmentDialog dialogFragment = MenuFragmentDialog.newInstance(
                                    mMenuIcons,
                                    mMenuTitles,
                                    R.string.menu_settings,
                                    ArticulosEditFragment.this);
                            dialogFragment.show(getChildFragmentManager(), "MenuFragmentDialog");

                            return true;
                        }

                        return false;
                    }
                });

                // Expand all
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    // Groups start collapsed, so every group is opened to show all items at once.
                    mListView.expandGroup(i);
                }
                // Scroll al último registro insertado
                if (sScrollToRow != null) {
                    // ll_pos counts one row per group header plus one per child up to the match;
                    // for example the first child of group 1, after a group 0 with two children,
                    // gives 1+2+1+1 = 5, whose flat position is 4.
                    int ll_pos = 0;
                    for (int ll_i = 0; ll_i < mAdapter.getGroupCount(); ll_i++) {
                        ll_pos++;
                        for (int ll_j = 0; ll_j < mAdapter.getChildrenCount(ll_i); ll_j++) {
                            ll_pos++;
                            if (mAdapter.getArticuloId(ll_i, ll_j)
                                    .compareToIgnoreCase(sScrollToRow) == 0) {
                                mListView.setSelectedChild(ll_i, ll_j, true);
                                mListView.smoothScrollToPosition(ll_pos - 1);
                            }
                        }
                    }
                    // Cleared so later repaints, such as a resume, keep the current scroll
                    // position.
                    sScrollToRow = null;
                }
            }
        }
    }

    /**
     * Builds one suggestion per distinct trimmed name over the whole xarticulo table. On a
     * repeated name, an id containing "default" replaces the stored one, and an id containing the
     * user's id replaces it unless the stored id contains "default"; a replaced entry moves to the
     * end. So with ids X, then default_Y, then one holding the user id, the default_Y entry wins.
     */
    public void cargarDatos() {
        List<xarticulo> mArt = getDaoSession().getXarticuloDao().loadAll();
        mValues_name.clear();
        mValues_id.clear();
        for (xarticulo temp : mArt) {
            if (mValues_name.contains(temp.getDnombre().trim())) {
                if (temp.getId_articulo().contains("default")) {
                    // The id is removed first, while indexOf on the name still finds the index
                    // that both lists share.
                    mValues_id.remove(mValues_name.indexOf(temp.getDnombre().trim()));
                    mValues_name.remove(mValues_name.indexOf(temp.getDnombre()
                            .trim()));
                    mValues_name.add(temp.getDnombre().trim());
                    mValues_id.add(temp.getId_articulo());
                }
                if (temp.getId_articulo().contains(getProfile().getId_usr())) {
                    // Reads the currently stored id for this name, which may already have been
                    // swapped by the default branch just above.
                    if (mValues_id.get(mValues_name.indexOf(temp.getDnombre().trim())).contains("default") == false) {
                        mValues_id.remove(mValues_name.indexOf(temp.getDnombre().trim()));
                        mValues_name.remove(mValues_name.indexOf(temp
                                .getDnombre().trim()));
                        mValues_name.add(temp.getDnombre().trim());
                        mValues_id.add(temp.getId_articulo());
                    }
                }

            } else {
                mValues_name.add(temp.getDnombre().trim());
                mValues_id.add(temp.getId_articulo());
            }
        }
    }

    /**
     * Returns true only when a row was added; an empty box or a name already pending in this list
     * returns false and changes nothing.
     */
    public boolean grabarDatos() {
        articulo mNewArticulo = new articulo();
        boolean retval = false;

        if (mArticuloNew.getText().toString().trim().compareTo("") != 0) {
            String mNombreArt = mArticuloNew.getText().toString().trim();

            // An exact match on the trimmed text reuses the mapped xarticulo id; case differences
            // count as a new name.
            if (mValues_name.contains(mNombreArt)) {
                mNewArticulo.setId_articulo(mValues_id.get(mValues_name
                        .indexOf(mNombreArt)));
                List<xarticulo> mArticulosNombre = getDaoSession().getXarticuloDao()
                        .queryBuilder()
                        .where(xarticuloDao.Properties.Dnombre.eq(mNombreArt))
                        .orderAsc(xarticuloDao.Properties.Dnombre).list();
                if (mArticulosNombre.size() == 1) {
                    mArticulosNombre.get(0).getId_familia();
                }

                // Compares by name through the xarticulo table, so a duplicate is caught even when
                // its pending row uses a different id of the same name.
                for (int ll_i = 0 ; ll_i < mArticulos.size() ; ll_i++) {
                    String id_arti = mArticulos.get(ll_i).getId_articulo();
                    if (getDaoSession().getXarticuloDao().load(id_arti).getDnombre().compareTo(mNombreArt) == 0) {
                        return retval;
                    }
                }
            } else {
                // Unknown names get a new xarticulo in the default family of the current locale,
                // so they exist before the list row points at them.
                xarticulo mNewXArt = new xarticulo();
                String mArtID = getDaoSession().getXarticuloDao().loadNewId(
                        getProfile().getId_usr());
                mNewXArt.setId_articulo(mArtID);
                mNewXArt.setDnombre(mNombreArt);
                String mLocale = ((DataBase) getActivity().getApplication())
                        .getLocale();
                String mIdFam = "Fdefault_".concat(mLocale).concat("_0000");
                mNewXArt.setId_familia(mIdFam);
                mNewXArt.setFh_ini(Calendar.getInstance().getTimeInMillis());
                mNewXArt.setNtodaslistas(0);
                mNewXArt.setUestado(DaoSession.UESTADO_NO_SINCRO);

                // Stored locally first, then handed to DataBaseUtils.update, in the same order
                // used for the list row below.
                getDaoSession().insertOrReplace(mNewXArt);
                DataBaseUtils.update(mNewXArt);

                mNewArticulo.setId_articulo(mArtID);
            }

            // New rows start with quantity "1", state P (pending), nfav 0 and uestado 0.
            mNewArticulo.setPk_art(getDaoSession().getArticuloDao()
                    .loadNewId(getProfile().getId_usr()));
            mNewArticulo.setId_lista(sIdentificador);
            mNewArticulo.setDcantidad("1");
            mNewArticulo.setFh_ini(Calendar.getInstance().getTimeInMillis());
            mNewArticulo.setCestado("P");
            mNewArticulo.setNfav(0);
            mNewArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);

            // graba en la base de datos
            insertAndRefresh(mNewArticulo);
            DataBaseUtils.update(mNewArticulo);

            mArticuloNew.setText("");
            // Read by the next inicializa to scroll the list to this row.
            sScrollToRow = mNewArticulo.getPk_art();

            retval = true;
        }
        return retval;
    }

    /**
     * Stores "0" instead of null so a restored fragment always finds a string under this key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (sIdentificador == null) {
            sIdentificador = "0";
        }
        outState.putString(getString(R.string.id), sIdentificador);
    }

    @Override
    public void onMenuItemSelected(int position) {
        Fragment prev = getChildFragmentManager().findFragmentByTag("MenuFragmentDialog");
        if (prev != null) {
            getChildFragmentManager().beginTransaction().remove(prev).commit();
        }

        // The pressed row's key, kept by the long press.
        String mArticuloPK = sArticuloId;
        articulo mArticulo;

        switch (position) {
            case 0:
                // Edit Mode
                mCallback.onItemSelected(ITEM_ID_EDIT, sArticuloId);
                break;

            case 1:
                // Delete Mode
                mArticulo = getDaoSession().getArticuloDao().load(mArticuloPK);
                // Deleting only sets state B, which takes the row out of the pending load, so undo
                // can restore it by setting P again.
                mArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
                mArticulo.setCestado("B");
                mDeleted = mArticulo;

                // graba en la base de datos
                insertAndRefresh(mArticulo);
                DataBaseUtils.update(mArticulo);

                // Actualiza la vista
                cargarDatos();
                // cargarDatos runs again inside inicializa, so the suggestions are refreshed
                // twice.
                inicializa();

                // Shown after the redraw, so the undo bar sits over the updated list.
                sacarPopup();
                break;
        }
    }

    // Muestra la barra para deshacer el borrado
    private void sacarPopup() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.deshacer_popup, null, false);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Button btnDismiss = (Button) popupView.findViewById(R.id.undobar_button);
        btnDismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDeleted != null) {
                    mDeleted.setUestado(DaoSession.UESTADO_NO_SINCRO);
                    mDeleted.setCestado("P");

                    // graba en la base de datos
                    insertAndRefresh(mDeleted);
                    DataBaseUtils.update(mDeleted);

                    // Actualiza la vista
                    cargarDatos();
                    inicializa();
                }
                //And finally dismiss the popupwindow
                popupWindow.dismiss();
            }
        });

        // Sitúa el popup en la parte inferior de la pantalla
        int statusBarHeight = dpToPx(48);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // Places the bar's top 48 dp above the bottom of the display; with 1920 px height and 96
        // px for 48 dp, y is 1824.
        int maxY = screenHeight - statusBarHeight;
        popupWindow.dismiss();
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, maxY);

        // Cierra el popup a los 5 segundos
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                }
            }
        };

        // Dismisses the bar after 5000 ms; dismiss errors are swallowed because the user may
        // already have closed it.
        new Handler().postDelayed(runnable, 5000);
    }

    /**
     * Converts using the horizontal physical dpi rather than the density bucket: with xdpi 320, 48
     * dp gives round(48 * 320 / 160) = 96 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
}
