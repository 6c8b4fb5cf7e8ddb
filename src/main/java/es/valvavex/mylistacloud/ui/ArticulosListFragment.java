/*
 * Shows the xarticulo entries whose family id equals the id from the arguments or saved state, and
 * on a tap gives the chosen entry's key to the host activity through addArticulo with mode 3.
 * inicializa reloads the query and rebuilds the adapter on every resume and rePaint, so the list
 * follows database changes.
 */
package es.valvavex.mylistacloud.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.adapter.ArticulosListAdapter;
import es.valvavex.mylistacloud.dao.xarticulo;
import es.valvavex.mylistacloud.dao.xarticuloDao;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;

import java.util.ArrayList;
import java.util.List;

public class ArticulosListFragment extends MLCFragment {
    private ListView mListView;
    private List<xarticulo> mListas;

    private String sIdentificador;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments take precedence over saved state; with neither, sIdentificador stays null.
        if (getArguments().containsKey(getString(R.string.id))) {
            // loading the id_mLista
            sIdentificador = getArguments().getString(getString(R.string.id));
        } else if (savedInstanceState != null) {
            sIdentificador = savedInstanceState.getString(getString(R.string.id));
        }

        return inflater.inflate(R.layout.fragment_articuloslist, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MLCActivity) getActivity()).getSupportActionBar()
                .setTitle(R.string.drawer_menu_4);

        inicializa();
    }

    @Override
    public void rePaint(MiListaEvent event) {
        inicializa();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores "0" instead of null so a restored fragment always finds a string under this key.
        if (sIdentificador == null) {
            sIdentificador = "0";
        }
        outState.putString(getString(R.string.id), sIdentificador);
    }

    private void inicializa() {
        mListas = new ArrayList<xarticulo>();
        // Matches on id_familia, so the fragment id names a family and the list holds every
        // article in it; with no family (the drawer's catalogue) it holds every article.
        mListas = (sIdentificador == null) ? getDaoSession().getXarticuloDao().loadAll()
                : getDaoSession().getXarticuloDao().queryBuilder()
                .where(xarticuloDao.Properties.Id_familia.eq(sIdentificador))
                .list();

        if (mListas != null) {
            mListView = (ListView) getActivity().findViewById(R.id.articuloslist_listas);

            // Margen superior e inferior de la lista
            if (mListView.getHeaderViewsCount() == 0) {
                View padding = new View(getActivity());
                padding.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.activity_layout_margin));
                mListView.addHeaderView(padding, null, false);
                padding = new View(getActivity());
                padding.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.activity_layout_margin));
                mListView.addFooterView(padding, null, false);
            }

            final ArticulosListAdapter mAdapter = new ArticulosListAdapter(getActivity(), mListas);
            mListView.setAdapter(mAdapter);

            mListView.setOnItemClickListener(new ListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String sIdentificador;
                    // Position 0 is the padding header, so one is subtracted to index the
                    // adapter's own rows.
                    sIdentificador = mAdapter.getItemPK(position - 1);

                    // Mode 3 with the entry key asks the host to add that existing article; other
                    // hosts, such as ArticulosListActivity, get it as a type 0 selection.
                    if (getActivity() instanceof ArticulosEditActivity) {
                        ((ArticulosEditActivity) getActivity()).addArticulo(3, null, sIdentificador);
                    } else if (getActivity() instanceof ListasBuyActivity) {
                        ((ListasBuyActivity) getActivity()).addArticulo(3, null, sIdentificador);
                    } else {
                        mCallback.onItemSelected(0, sIdentificador);
                    }
                }
            });
        }
    }
}
