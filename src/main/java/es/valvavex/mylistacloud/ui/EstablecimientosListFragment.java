/*
 * Shows every establecimiento in a list and passes the key of a tapped entry back to the hosting
 * activity. inicializa reloads the full list from the DAO on each resume and each rePaint event,
 * builds a new adapter and rewires the click listener. Only the article-edit, list-edit and buy
 * activities receive picks, each through addEstablecimiento with type 2.
 */
package es.valvavex.mylistacloud.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.adapter.EstablecimientosListAdapter;
import es.valvavex.mylistacloud.dao.establecimiento;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCFragment;

import java.util.List;

public class EstablecimientosListFragment extends MLCFragment {

    private ListView mListView;
	private List<establecimiento> mListas;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_establecimientoslist, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		inicializa();
	}

    @Override
	public void rePaint(MiListaEvent event) {
		inicializa();
	}

	private void inicializa() {
        mListas = getDaoSession().getEstablecimientoDao().loadAllList();

		// A null result from loadAllList leaves the list view as it was.
		if (mListas != null) {
            mListView = (ListView) getActivity().findViewById(R.id.establecimientoslist_listas);
            // inicializa runs on every resume, so the padding header and footer are added only the
            // first time. The header count serves as that check.
            if (mListView.getHeaderViewsCount() == 0) {
                View padding = new View(getActivity());
                padding.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.activity_layout_margin));
                mListView.addHeaderView(padding, null, false);
                padding = new View(getActivity());
                padding.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.activity_layout_margin));
                mListView.addFooterView(padding, null, false);
            }

            // Each call replaces the previous adapter with a new one over the freshly loaded list.
            final EstablecimientosListAdapter mAdapter = new EstablecimientosListAdapter(getActivity(), mListas);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position - 1 skips the header view
                    String sIdentificador = mAdapter.getItemPK(position - 1);

                    // Any other host, such as EstablecimientosListActivity, gets a type 0 selection.
                    if (getActivity() instanceof ArticulosEditActivity) {
                        ((ArticulosEditActivity) EstablecimientosListFragment.this.getActivity()).addEstablecimiento(2, sIdentificador);
                    } else if (getActivity() instanceof EditListaActivity) {
                        ((EditListaActivity) EstablecimientosListFragment.this.getActivity()).addEstablecimiento(2, sIdentificador);
                    } else if (getActivity() instanceof ListasBuyActivity) {
                        ((ListasBuyActivity) EstablecimientosListFragment.this.getActivity()).addEstablecimiento(2, sIdentificador);
                    } else {
                        mCallback.onItemSelected(0, sIdentificador);
                    }

                }
            });
		}
	}
}
