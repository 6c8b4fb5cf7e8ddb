/*
 * Shows the user's shopping lists from the local database as an expandable list, with every group
 * expanded, and routes taps to the host through mCallback. A tap on a child opens that list. A
 * long press on a child stores its identifier in sIdentificador and opens a menu dialog.
 * onMenuItemSelected reads that stored identifier to edit, share, finish or leave the list.
 * Finishing with the positive button closes the list, marks its pending articles "C" and copies
 * them as "P" into a new "Resto de ..." list owned by the current user. Every change ends by
 * calling inicializa, which reloads the data and rebuilds the adapter.
 */
package es.valvavex.mylistacloud.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.adapter.ListasBuyExpandableListAdapter;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.lista;
import es.valvavex.mylistacloud.dao.shared;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.ui.menu.MenuFragmentDialog;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

import java.util.List;

/**
 * Fragment de Listas de compra
 */

public class ListasBuyFragment extends MLCFragment {

    /**
     * Reloaded from the database on every call to inicializa; it is never edited in place.
     */
    private List<lista> mListas; //Lista de Listas
    private ExpandableListView mListView; //Lista de listas

    /**
     * Identifier of the child list that was last tapped or long-pressed. onMenuItemSelected and
     * both finish-dialog buttons read it, so it must be set before the menu is shown.
     */
    private String sIdentificador;

    /**
     * Positions of the entries in the long-press menu, in the same order as the icon and label
     * arrays.
     */
    private static final int ITEM_ID_EDIT = 0;
    private static final int ITEM_ID_SHARE = 1;
    private static final int ITEM_ID_FINALICE = 2;
    private static final int ITEM_ID_DELETE = 3;


    @Override
    public View onCreateView(LayoutInflater linf, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return linf.inflate(R.layout.fragment_listasbuy, viewGroup, false);
    }

    /**
     * Any menu dialog left from an earlier showing is removed before the list is rebuilt. The list
     * that menu acts on is held only in a field of this fragment instance.
     */
    @Override
    public void onResume() {

        //Recupero si el dialogFragment estaba instanciado
        Fragment prev = getChildFragmentManager().findFragmentByTag("MenuFragmentDialog");
        if (prev != null) {
            getChildFragmentManager().beginTransaction().remove(prev).commit();
        }

        //Asigno el titulo
        ((MLCActivity) getActivity()).getSupportActionBar().setTitle(R.string.drawer_menu_1);

        //Inicializo el fragment
        inicializa();
        super.onResume();
    }

    /**
     * The event's contents are ignored; any event reloads and redraws the whole list.
     */
    @Override
    public void rePaint(MiListaEvent event) {
        //Refresco el fragment
        inicializa();
    }

    /**
     * Inicializa los controles del layout
     */
    private void inicializa() {

        //Limpio el GreenDAO
        getDaoSession().clear();

        //Cargo los datos de BD
        mListas = getDaoSession().getListaDao().loadAllList();

        // If loadAllList returns null, nothing is rebuilt and the current adapter stays in place.
        if (mListas != null) {

            //Recupero los controles
            mListView = (ExpandableListView) getActivity().findViewById(R.id.listasbuy_listas);
            // The list view is looked up in the activity's hierarchy, not the fragment's own view,
            // and all setup is skipped if it is not found.
            if (mListView != null) {

                //Creo el adaptador y se lo asigno

                final ListasBuyExpandableListAdapter mAdapter = new ListasBuyExpandableListAdapter(getActivity(), getDaoSession(), mListas);

                //Asigno el adapter
                mListView.setAdapter(mAdapter);

                //Establezco los items cuando se pulse el texto del item
                mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // The identifier is stored before the callback, so a later menu action
                        // uses the same list.
                        sIdentificador = mAdapter.getChildStringId(groupPosition, childPosition);

                        //Lanzo el evento para ver el detalle de la lista
                        mCallback.onItemSelected(TIPO_ARTICULO, sIdentificador);
                        // Returning true marks the click as handled.
                        return true;
                    }
                });


                // The id received here is split with the packed-position helpers into a type, a
                // group and a child. Only the child and group types are acted on.
                mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                        boolean retorno = false;

                        int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                        int childPosition = ExpandableListView.getPackedPositionChild(id);

                        if (ExpandableListView.getPackedPositionType(id) ==
                                ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

                            sIdentificador = mAdapter.getChildStringId(groupPosition, childPosition);

                            // The icon and label arrays are parallel, and index i in each matches
                            // the ITEM_ID_* constant that onMenuItemSelected receives.
                            int[] mIconos = new int[] {R.drawable.ic_action_edit, R.drawable.ic_action_share, R.drawable.ic_action_remove, R.drawable.ic_action_remove };
                            int[] mEtiquetas = new int[] {R.string.menu_editar_lista, R.string.menu_compartir_lista, R.string.menu_finalizar_lista, R.string.menu_eliminar_lista};

                            // This fragment is passed to the dialog. The "MenuFragmentDialog" tag
                            // matches the one onResume and onMenuItemSelected use to find and
                            // remove it.
                            MenuFragmentDialog dialogFragment = MenuFragmentDialog.newInstance(mIconos, mEtiquetas, R.string.menu_settings, ListasBuyFragment.this);

                            dialogFragment.show(getChildFragmentManager(), "MenuFragmentDialog");

                            // A long press on a child is consumed, so no normal click follows it.
                            retorno = true;

                        } else {
                            // A long press on a group header goes straight to the callback with
                            // TIPO_EDIT_ESTABLECIMIENTO and the group id, with no menu. The method still
                            // returns false, so the press is not consumed.
                            if (ExpandableListView.getPackedPositionType(id) ==
                                    ExpandableListView.PACKED_POSITION_TYPE_GROUP) {

                                mCallback.onItemSelected(TIPO_EDIT_ESTABLECIMIENTO, mAdapter.getGroupStringId(groupPosition));

                            } else {
                                retorno = false;
                            }
                        }

                        return retorno;
                    }
                });

                //Desplegamos todos los grupos
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    // Groups are expanded again after every rebuild because each new adapter
                    // starts with every group collapsed.
                    mListView.expandGroup(i);
                }

            }

        }

    }

    /**
     * Managing menu selection
     * @param item item
     */
    @Override
    public void onMenuItemSelected (int item) {
        //Cierro y quito el menu
        Fragment prev = getChildFragmentManager().findFragmentByTag("MenuFragmentDialog");
        // The menu is dismissed before the action runs, so it is not left on screen over the
        // finish dialog.
        if (prev != null) {
            getChildFragmentManager().beginTransaction().remove(prev).commit();
        }

        switch (item) {
            case ITEM_ID_EDIT: {
                // Edit and share pass only the stored list identifier; the host decides what to
                // open.
                mCallback.onItemSelected(TIPO_EDIT_ARTICULO, sIdentificador);
                break;
            }

            case ITEM_ID_SHARE: {
                mCallback.onItemSelected(TIPO_SHARED, sIdentificador);
                break;
            }

            case ITEM_ID_FINALICE: {

                //Creo el dialogo de finalizar
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                mBuilder.setTitle (R.string.list_finish_title);
                mBuilder.setMessage(R.string.list_finish_new);

                // The negative button still finishes the list: it sets the state to "F" and saves
                // it, but creates no follow-up list and leaves the articles untouched.
                mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //Grabo sin pedir nombre
                        //Recupero la lista
                        lista mLista = getDaoSession().getListaDao().load(sIdentificador);
                        mLista.setCestado("F");
                        mLista.setUestado(DaoSession.UESTADO_NO_SINCRO);
                        // Each change is written twice, first to the local DAO and then through
                        // DataBaseUtils.update, and is flagged UESTADO_NO_SINCRO.
                        getDaoSession().getListaDao().insertOrReplace(mLista);
                        DataBaseUtils.update(mLista);

                        //Inicializo el fragment
                        inicializa();
                        dialog.cancel();
                    }
                });
                mBuilder.setPositiveButton (R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //Cambiamos el estado de la lista y le quitamos los artículos pendientes
                        //Recupero la lista y la finalizo
                        lista mLista = getDaoSession().getListaDao().load(sIdentificador);
                        mLista.setCestado("F");
                        mLista.setUestado(DaoSession.UESTADO_NO_SINCRO);
                        getDaoSession().getListaDao().insertOrReplace(mLista);
                        DataBaseUtils.update(mLista);

                        //Grabo los artículos comprados
                        //Creo una nueva lista con el resto
                        lista mNewLista = new lista();

                        // The new list gets a fresh id from loadNewId for the current user. It
                        // keeps the same id_est as the finished list and starts in state "A".
                        mNewLista.setId_lista(getDaoSession().getListaDao().loadNewId(getProfile().getId_usr()));
                        String nombre = "Resto de ".concat(mLista.getDnombre());
                        mNewLista.setDnombre(nombre);
                        mNewLista.setId_est(mLista.getId_est());
                        mNewLista.setFh_ini(StringUtils.getTimeInMilis());
                        mNewLista.setCestado("A");
                        mNewLista.setUestado(DaoSession.UESTADO_NO_SINCRO);
                        getDaoSession().getListaDao().insertOrReplace(mNewLista);
                        DataBaseUtils.update(mNewLista);

                        // These are the articles of the finished list. Only those in state "P" are
                        // carried over.
                        List<articulo> mArticulos = mLista.getArticulosLista();

                        // Example: a list "Semana" whose articles have states P, C, P ends as "F"
                        // with all three articles "C". A new list "Resto de Semana" gets two new
                        // "P" articles, each with its own pk_art, copying the article id,
                        // quantity, notes and favourite value.
                        for (articulo temp : mArticulos) {
                            if (temp.getCestado().compareTo("P") == 0) {
                                //Cierro el artículo pendiente en la lista finalizada
                                temp.setCestado("C");
                                temp.setUestado(DaoSession.UESTADO_NO_SINCRO);
                                getDaoSession().getArticuloDao().insertOrReplace(temp);
                                DataBaseUtils.update(temp);

                                //Creo el artículo en la nueva lista
                                articulo mNewArt = new articulo();
                                mNewArt.setPk_art(getDaoSession().getArticuloDao().loadNewId(getProfile().getId_usr()));
                                mNewArt.setId_lista(mNewLista.getId_lista());
                                mNewArt.setId_articulo(temp.getId_articulo());
                                mNewArt.setDcantidad(temp.getDcantidad());
                                mNewArt.setDcantidad(temp.getDcantidad());
                                mNewArt.setDcantidad(temp.getDcantidad());
                                mNewArt.setDnotas(temp.getDnotas());
                                mNewArt.setNfav(temp.getNfav());
                                mNewArt.setFh_ini(StringUtils.getTimeInMilis());
                                mNewArt.setCestado("P");
                                mNewArt.setUestado(DaoSession.UESTADO_NO_SINCRO);
                                getDaoSession().getArticuloDao().insertOrReplace(mNewArt);
                                DataBaseUtils.update(mNewArt);
                            }


                        }

                        //Creo la asociación entre el usuario y la lista
                        shared mNewShared = new shared();
                        mNewShared.setPk_shared(getDaoSession().getSharedDao().loadNewId(getProfile().getId_usr()));
                        mNewShared.setId_usr(getProfile().getId_usr());
                        mNewShared.setId_usr_admin(getProfile().getId_usr());
                        mNewShared.setFh_ini(StringUtils.getTimeInMilis());
                        mNewShared.setId_lista(mNewLista.getId_lista());
                        mNewShared.setCestado("A");
                        mNewShared.setUestado(DaoSession.UESTADO_NO_SINCRO);
                        getDaoSession().getSharedDao().insertOrReplace(mNewShared);
                        DataBaseUtils.update(mNewShared);

                        //Inicializo el fragment
                        inicializa();
                        dialog.cancel();

                    }
                });

                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
                break;
            }

            case ITEM_ID_DELETE: {
                // Delete calls leaveList for the current user rather than deleting rows here, then
                // reloads.
                getDaoSession().leaveList(sIdentificador, getProfile().getId_usr());
                inicializa();
                break;
            }

        }

    }


}
