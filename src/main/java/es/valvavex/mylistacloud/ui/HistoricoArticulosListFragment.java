/*
 * Lists the article history for one identifier, lets the user tick articles, and copies the ticked
 * ones into another list. The identifier comes from the fragment arguments, or from saved state
 * when the arguments lack it, and onSaveInstanceState writes it back. inicializa loads the history
 * through loadAllHistory, keeps the adapter in mAdapter, and wires row selection and the
 * select_all button; it runs on each resume and rePaint. grabarSeleccionados reads the selection
 * from that same adapter, so it can only run after inicializa has built it.
 */
package es.valvavex.mylistacloud.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.adapter.HistoricoArticulosListAdapter;
import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.articuloDao;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.utils.DataBaseUtils;

import java.util.List;

public class HistoricoArticulosListFragment extends MLCFragment {

	private String sIdentificador;
	private ListView mListView;
	private List<articulo> mArticulos;
	private HistoricoArticulosListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// getArguments() must be non-null here; an id argument takes precedence over any saved
		// value.
		if (getArguments().containsKey(getString(R.string.id))) {
			sIdentificador = getArguments().getString(
					getString(R.string.id));
		}else if (savedInstanceState != null){
			sIdentificador = savedInstanceState.getString(getString(R.string.id));
		}

		return inflater.inflate(R.layout.fragment_historicoarticuloslist, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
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
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        if (sIdentificador == null) {
            // A missing id is saved as "0" so a restored fragment always gets a string back.
            sIdentificador = "0";
        }
        outState.putString(getString(R.string.id), sIdentificador);

	}

    
	/**
	 * Construye las Vistas, inicializándolas con los datos correspondientes.
	 */
	private void inicializa(){

		// Se cargan los articulos del historico
        mArticulos = getDaoSession().getArticuloDao().loadAllHistory(sIdentificador);		
		
		if (mArticulos != null) {
			
			mListView = (ListView) getActivity().findViewById(R.id.historicoarticuloslist_listas);
			
			// Guarded so repeated inicializa calls add the padding header and footer only once.
			if (mListView.getHeaderViewsCount() == 0) { 
                View padding = new View(getActivity());
                padding.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.activity_layout_margin));
                //noinspection deprecation
                mListView.addHeaderView(padding, null, false);
                padding = new View(getActivity());
                padding.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.activity_layout_margin));
                //noinspection deprecation
                mListView.addFooterView(padding, null, false);               
			}
				

			mAdapter = new HistoricoArticulosListAdapter(getActivity(), mArticulos);
			mListView.setAdapter(mAdapter);
		    
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Selection state lives in the adapter; notifyDataSetChanged redraws the rows
                    // to show it. The padding header sits before the adapter's rows.
                    mAdapter.select(position - mListView.getHeaderViewsCount());
                    mAdapter.notifyDataSetChanged();
	            }
	        });

            Button mButton = (Button) getActivity().findViewById(R.id.select_all);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.selectAll();
                    mAdapter.notifyDataSetChanged();
                }
            });
		}
	}
	
	/**
	 * Each article the adapter reports as selected gets a fresh key from loadNewId for the current
	 * user before the duplicate check, is moved to idLista with state "P", and is written only if
	 * idLista holds no article with the same id_articulo or the first such match has state "B".
	 * Any other match is skipped. After the loop updateToServer runs once, even when nothing was
	 * written.
	 */
	public void grabarSeleccionados(String idLista){

		List<articulo> mArticulosTemp;
        articulo mArticulo;
        for(int ll_i=0; ll_i<mAdapter.getCount(); ll_i++) {
            mArticulo = mAdapter.getIfSelected(ll_i);
            if (mArticulo != null) {
                mArticulo.setPk_art(getDaoSession().getXarticuloDao().loadNewId(getProfile().getId_usr()));
                mArticulo.setId_lista(idLista);
                mArticulo.setCestado("P");
                // Comprobamos que el articulo existe para no duplicarlo
                mArticulosTemp = getDaoSession().getArticuloDao().queryBuilder()
                        .where(articuloDao.Properties.Id_articulo.eq(mArticulo.getId_articulo()))
                        .where(articuloDao.Properties.Id_lista.eq(idLista)).list();
                if (mArticulosTemp == null || mArticulosTemp.size() == 0) {
                    getDaoSession().getArticuloDao().insertOrReplace(mArticulo);
                    // Every written article is also passed to DataBaseUtils.update.
                    DataBaseUtils.update(mArticulo);
                }else {
                    if (mArticulosTemp.get(0).getCestado().compareToIgnoreCase("B") == 0) {
                        getDaoSession().getArticuloDao().insertOrReplace(mArticulo);
                        DataBaseUtils.update(mArticulo);
                    }
                }

            }
        }
        updateToServer();

	}
	
}
