/*
 * Shows every stored family in a list and hands the key of the tapped family to whichever host
 * activity can use it. inicializa loads all xfamilia rows from the DAO session, builds a
 * FamiliasListAdapter and wires the click listener. It runs on every onResume and on every rePaint
 * event, so the list is rebuilt from the current table each time. When the host is
 * ArticuloEditActivity, the action bar also gets an up button.
 */
package es.valvavex.mylistacloud.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.adapter.FamiliasListAdapter;
import es.valvavex.mylistacloud.dao.xfamilia;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;

import java.util.List;

public class FamiliasListFragment extends MLCFragment {

	
	private ListView mListView;
	private List<xfamilia> mListas;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_familiaslist, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		inicializa();

        // The host must be an MLCActivity, or this cast fails.
        final ActionBar actionBar = ((MLCActivity) getActivity()).getSupportActionBar();
        // Ponemos el titulo
        //noinspection ConstantConditions
        actionBar.setTitle(R.string.drawer_menu_5);

        // Only in ArticuloEditActivity is the custom action-bar view hidden and the up arrow
        // shown.
        if(getActivity() instanceof ArticuloEditActivity) {
            actionBar.setDisplayShowCustomEnabled(false);
            // Añadimos el icono para volver atras
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
		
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
		
		// Se cargan las familias
        mListas = getDaoSession().getXfamiliaDao().loadAll();		
		
		if (mListas != null) {
			
			mListView = (ListView) getActivity().findViewById(R.id.familiaslist_listas);
			
			// inicializa runs on every resume, so this check keeps the padding header and footer
			// from being added again each time.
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

            final FamiliasListAdapter mAdapter = new FamiliasListAdapter(getActivity(), mListas);
	        mListView.setAdapter(mAdapter);
	        
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
	            	// La cabecera ocupa la primera posicion de la lista
	            	String sIdentificador = mAdapter.getItemPK(position-1);
                    // The key is read at position-1 because the padding header takes position 0,
                    // so the first family is tapped at position 1 and maps to adapter index 0.
                    // ArticulosEditActivity and ListasBuyActivity receive it through addArticulo
                    // with type 2, ArticuloEditActivity through addFamilia; any other host, such as
                    // FamiliasListActivity, gets it as a type 0 selection.
                    if(getActivity() instanceof ArticulosEditActivity) {
                        ((ArticulosEditActivity) getActivity()).addArticulo(2, sIdentificador, null);
                    }else if(getActivity() instanceof ListasBuyActivity) {
                        ((ListasBuyActivity) getActivity()).addArticulo(2, sIdentificador, null);
                    } else if(getActivity() instanceof ArticuloEditActivity) {
                        ((ArticuloEditActivity) getActivity()).addFamilia(2, sIdentificador);
                    } else {
                        mCallback.onItemSelected(0, sIdentificador);
                    }
	            }
	        });
		}
	}
}
