/*
 * Shows the articles of one list in an expandable list and lets the user mark them as bought.
 * inicializa takes the list id from the arguments or the saved state and loads the list's
 * articles. With no articles it opens the editor; when every article is "C" it offers to finish
 * the list. It then fills the view and expands groups with pending articles. Child taps go to the
 * adapter, and long taps report the article id to the host through OnNoteSelected, which the host
 * must implement.
 */
package es.valvavex.mylistacloud.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.adapter.ArticulosBuyExpandableListAdapter;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.lista;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

import java.util.List;

public class ArticulosBuyFragment extends MLCFragment {

    // Declaración de variables
    private String sIdentificador;
    /**
     * Id of the last long-pressed article, kept across saved state.
     */
    private String sNotaIdentificador;
    private List<articulo> mArticulos;
    private ExpandableListView mListView;
    /**
     * First visible row saved by a child tap so the next inicializa can scroll back there; 0 means
     * no scroll.
     */
    private int sScrollToRow = 0;
    /**
     * No-op callback used while detached, so mCallback is never null when a long press fires.
     */
    private OnNoteSelected sDummyCallback = new OnNoteSelected() {
        @Override
        public void onSelected(String id) {
        }
    };
    protected OnNoteSelected mCallback = sDummyCallback;
    private Handler handler = new Handler();


    /**
     * Implemented by the host activity, which receives the id of a long-pressed article.
     */
    public interface OnNoteSelected {

        void onSelected(String id);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        if (getArguments() != null && getArguments().containsKey(getString(R.string.id))) {
            sIdentificador = getArguments().getString(getString(R.string.id));
        }

        // Saved state is read after the arguments, so a restored id replaces the one passed in.
        if (savedInstanceState != null) {
            //Restore the fragment's state here
            sIdentificador = savedInstanceState.getString(getString(R.string.id));
            sNotaIdentificador = savedInstanceState.getString(getString(R.string.id2));
        }


        View rootView = inflater.inflate(R.layout.fragment_articulosbuy, container, false);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nulls are stored as "0" so the restored strings are never null; a restored list id of
        // "0" makes inicializa skip loading.
        if (sIdentificador == null)
            sIdentificador = "0";
        if (sNotaIdentificador == null)
            sNotaIdentificador = "0";

        //Save the fragment's state here
        outState.putString(getString(R.string.id), sIdentificador);
        outState.putString(getString(R.string.id2), sNotaIdentificador);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the list as soon as the view exists; later rePaint calls run the same path again.
        rePaint(null);
    }


    @Override
    public void rePaint(MiListaEvent event) {
        inicializa();
    }


    private void inicializa() {


        if (StringUtils.isEmpty(sIdentificador)) {
            getActivity().finish();
            return;
        }

        if (sIdentificador.compareTo("0") != 0) {

            int ll_i,ll_c;
            mArticulos = getDaoSession().getArticuloDao().loadAllFromList(sIdentificador);


            // Counts articles whose state is "C", ignoring case, and leaves ll_i equal to the
            // number of articles. Example: states C, c, P give ll_i 3 and ll_c 2, so neither
            // branch below runs.
            for (ll_c=0, ll_i = 0; ll_i < mArticulos.size(); ll_i++)
                if (mArticulos.get(ll_i).getCestado().compareToIgnoreCase("C") == 0)
                    ll_c++;

            // Every article is "C": an empty list opens the editor, otherwise offer to finish the purchase
            if (ll_i == ll_c) {

                // With no articles at all, a two-pane layout asks the host ListasBuyActivity to
                // switch to editing; otherwise ArticulosEditActivity is started for the same list.
                if (ll_i == 0) {
                    if (getResources().getBoolean(R.bool.has_two_panes)) {
                        if (getActivity() instanceof ListasBuyActivity)
                            ((ListasBuyActivity) getActivity()).toEdit(sIdentificador);
                    } else {
                        Intent mIntent1 = new Intent(getActivity(), ArticulosEditActivity.class);
                        mIntent1.putExtra(getString(R.string.id), sIdentificador);
                        startActivity(mIntent1);
                        getActivity().overridePendingTransition(R.anim.no_anim_show, R.anim.no_anim);
                    }
                } else {
                    compruebaCompra();
                }
            }

            // With no articles there is nothing to display, so the list view is left as it was.
            if (mArticulos == null || (mArticulos != null && mArticulos.size() == 0))
                return;

            mListView = (ExpandableListView) getActivity().findViewById(R.id.articulosbuy_articulos);


            if (mListView != null) {


                // A new adapter is created for this list id on every call and replaces the
                // previous one.
                final ArticulosBuyExpandableListAdapter mAdapter = new ArticulosBuyExpandableListAdapter(getActivity(), getDaoSession(), sIdentificador);
                mListView.setAdapter(mAdapter);
                mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View view,
                                                int groupPosition, int childPosition, long id) {
                        // Remembers the scroll position before the adapter marks the tapped
                        // article, so a later inicializa can return to it.
                        sScrollToRow = mListView.getFirstVisiblePosition();
                        mAdapter.setBuyMarked(view, ArticulosBuyFragment.this);
                        return true;
                    }
                });

                mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

                        boolean retorno = false;

                        // The row id is read as a packed position. Only child rows report an
                        // article; group rows return false and leave the long press unconsumed.
                        long packedPosition = id;

                        int itemType = ExpandableListView.getPackedPositionType(packedPosition);

                        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

                            int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                            int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                            sNotaIdentificador = mAdapter.getChildStringIdPK(groupPosition, childPosition);

                            mCallback.onSelected(sNotaIdentificador);

                            retorno = true;

                        }

                        return retorno;
                    }
                });


                // Expand the groups that still have pending ("P") articles
                for (int ll_group = 0; ll_group < mAdapter.getGroupCount(); ll_group++) {

                    // A group stays collapsed only if none of its children is "P". For example,
                    // children C and P expand it, while children C and C do not.
                    boolean ll_comprado = true;

                    for (int ll_child = 0; ll_child < mAdapter
                            .getChildrenCount(ll_group); ll_child++) {

                        if (mAdapter.getCestado(ll_group, ll_child).compareToIgnoreCase("P") == 0)
                            ll_comprado = false;
                    }

                    if (!ll_comprado)
                        mListView.expandGroup(ll_group);

                }

                // Restores the position saved by the last child tap, then resets it so an
                // unrelated refresh does not jump.
                if (sScrollToRow != 0) {
                    mListView.setSelection(sScrollToRow);
                    sScrollToRow = 0;
                }

            }
        }
    }


    /**
     * Asks whether to finish the purchase; only the accept button changes data.
     */
    private void compruebaCompra() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.list_finish_title);
        builder.setMessage(R.string.list_finish_message);

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.setPositiveButton(R.string.accept,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the list "F" with uestado 0, then passes it to insertAndRefresh
                        // and DataBaseUtils.update, in that order.
                        lista mLista = getDaoSession().getListaDao().load(sIdentificador);
                        mLista.setCestado("F");
                        mLista.setUestado(DaoSession.UESTADO_NO_SINCRO);
                        insertAndRefresh(mLista);
                        DataBaseUtils.update(mLista);
                    }
                });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnNoteSelected) activity;

        } catch (ClassCastException e) {
            // A host that does not implement OnNoteSelected fails at attach time with a
            // ClassCastException naming the activity.
            throw new ClassCastException(activity.toString() + " tiene que implementar OnNoteSelected");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Switches back to the no-op callback so no call reaches a detached activity.
        mCallback = sDummyCallback;
    }

}
