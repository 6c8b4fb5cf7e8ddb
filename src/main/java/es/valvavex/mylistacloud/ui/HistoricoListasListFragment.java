/*
 * Shows the stored lists returned by loadHistorico under the history title. inicializa fetches the
 * rows from the DAO session, builds a HistoricoListasListAdapter and attaches it to the list view.
 * It is called from onResume, which also sets the action-bar title, and again from rePaint, so
 * each event rebuilds the adapter from fresh data.
 */
package es.valvavex.mylistacloud.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.adapter.HistoricoListasListAdapter;
import es.valvavex.mylistacloud.dao.lista;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;

import java.util.List;

public class HistoricoListasListFragment extends MLCFragment {
	
	private ListView mListView;
	private List<lista> mListas;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_historicolistaslist, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		((MLCActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_history);
		// The title is set before loading, so it shows even when loadHistorico returns null and
		// nothing else is built.
		inicializa();
	}
	
	/**
	 * Este metodo actualiza las vistas necesarias 
	 * @param event 
	 */
	@Override
	public void rePaint(MiListaEvent event){
		inicializa();
	}
	
	/**
	 * Construye las Vistas, inicializándolas con los datos correspondientes.
	 */
	private void inicializa(){	
		
		// Se cargan las listas del historico
        mListas = getDaoSession().getListaDao().loadHistorico();
		
		// A null result leaves the list view and its previous adapter untouched.
		if (mListas != null) {
			
			mListView = (ListView) getActivity().findViewById(R.id.historicolistaslist_listas);
			
			// Each inicializa call reuses the same list view, so the header count check keeps the
			// margin-sized padding header and footer (two views) from being added twice.
			if (mListView.getHeaderViewsCount() == 0) { 
                View padding = new View(getActivity());
                padding.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.activity_layout_margin));
                //noinspection deprecation
                mListView.addHeaderView(padding);
                padding = new View(getActivity());
                padding.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.activity_layout_margin));
                //noinspection deprecation
                mListView.addFooterView(padding);
			}

            final HistoricoListasListAdapter mAdapter = new HistoricoListasListAdapter(getActivity(), mListas);
            mListView.setAdapter(mAdapter);
	        
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
	            }
	        });
		}

	}
}
