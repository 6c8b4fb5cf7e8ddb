package es.valvavex.mylistacloud.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.adapter.ProfileCheckListAdapter;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.profile;
import es.valvavex.mylistacloud.dao.shared;
import es.valvavex.mylistacloud.dao.sharedDao;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.ui.dialog.InfoFragmentDialog;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Picks local profiles not yet on the list and adds them as shared users; the footer button
 * searches the server for more.
 */
public class ShareFragment2 extends MLCFragment{

	private TextView mTitle;
	private Button mButton_add,mButton_search;
	private EditText mCampoUsuarios;
	private ListView mListView;
	private List<profile> mProfilesList;
	private List<profile> mProfiles;
	private String sIdentificador;
	private	ProfileCheckListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

    	//Recupero el id de la lista desde el lanzador de esta actividad
    	if( getArguments().containsKey(getString(R.string.id))) sIdentificador = getArguments().getString(getString(R.string.id));
		else
			if(savedInstanceState !=null) sIdentificador = savedInstanceState.getString(getString(R.string.id));
		View view = inflater.inflate(R.layout.fragment_share2, container, false);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	//rotacion de pantalla. Mantengo el identificador de la lista
    	if(sIdentificador == null)
    		sIdentificador = "0";
    	outState.putString(getString(R.string.id), sIdentificador);
    }
    @Override
    public void onResume() {
        super.onResume();
        inicializa();   
    }

	@Override
	public void rePaint(MiListaEvent _Event) {
		inicializa();

	}

    public void inicializa(){
        // The watcher is added once per field, so a keystroke reloads the data once however
        // often inicializa runs.
        final boolean isNuevo = mCampoUsuarios != getView().findViewById(R.id.share_nombre_text);
        mCampoUsuarios = (EditText)getView().findViewById(R.id.share_nombre_text);
        if (isNuevo) mCampoUsuarios.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            	cargarDatos();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }
        });

        //Instancio el listview
        mListView = (ListView) getView().findViewById(R.id.user_share);
        mTitle = (TextView)getView().findViewById(R.id.share_text_usuarios);
        mButton_add = (Button)getView().findViewById(R.id.share_button_addnew);

        mButton_add.setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View view) {
			    	addUsers();
			     }
			   });
        // Cargo la fuente
    	Typeface font = ((MLCActivity)getActivity()).getCustomTextTypeface(Typeface.NORMAL);
    	mCampoUsuarios.setTypeface(font);
    	mTitle.setTypeface(font);
    	
        cargarDatos();

    }
    /**
     * Each checked profile becomes an active shared row. The new row copies its admin from the
     * first existing row of the list, so the list must already have at least one row.
     */
    private void addUsers(){
    	for(int fila =0;fila < mAdapter.getCount();fila++){
    		profile mProfile = (profile)mAdapter.getItem(fila);
    		//Si está seleccionado damos de alta como compartido (sin marcar si su fila no se mostró)
    		if(Boolean.TRUE.equals(mProfile.isSelected())){
    			//Antes de insertar en shared compruebo qué está dado de baja
	        	List<shared> mShareList = getDaoSession()
        		        	.getSharedDao()
        		        	.queryBuilder()
        		        	 .where(sharedDao.Properties.Id_lista.eq(sIdentificador))
        		        	 .list();
	        	List<shared> mListShared = getDaoSession()
        		        	.getSharedDao()
        		        	.queryBuilder()
        		        	 .where(sharedDao.Properties.Id_usr.eq(mProfile.getId_usr()))
        		        	 .where(sharedDao.Properties.Id_lista.eq(sIdentificador))
        		        	 .list();

	        	// No earlier row for this user exists, so a new one is created with a fresh id
	        	// taken from the current user.
	        	if(mListShared == null || mListShared.isEmpty()){
		    		shared mShared = new shared();
		    		String mNewSharedId = getDaoSession().getSharedDao().loadNewId(getProfile().getId_usr());
		    		mShared.setPk_shared(mNewSharedId);
		    		mShared.setId_lista(sIdentificador);
		    		mShared.setId_usr(mProfile.getId_usr());
		    		mShared.setId_usr_admin(mShareList.get(0).getId_usr_admin());
		    		// Fh_ini holds the join time in epoch milliseconds.
		    		mShared.setFh_ini(java.util.Calendar.getInstance().getTimeInMillis());
		    		mShared.setUestado(DaoSession.UESTADO_NO_SINCRO);
		    		mShared.setCestado("A");
		    		//Guardo en la BD
		    		insertAndRefresh(mShared);
		    		DataBaseUtils.update(mShared);
	        	} else {
		        	//Si es baja volver a insertarlo.
		        	if (mListShared.get(0).getCestado().compareToIgnoreCase("B") == 0){
			    		shared mShared = new shared();
			    		String mNewSharedId = getDaoSession().getSharedDao().loadNewId(getProfile().getId_usr());
			    		mShared.setPk_shared(mNewSharedId);
			    		mShared.setId_lista(sIdentificador);
			    		mShared.setId_usr(mProfile.getId_usr());
			    		mShared.setId_usr_admin(mShareList.get(0).getId_usr_admin());
			    		mShared.setFh_ini(java.util.Calendar.getInstance().getTimeInMillis());
			    		mShared.setUestado(DaoSession.UESTADO_NO_SINCRO);
			    		mShared.setCestado("A");
			    		//Guardo en la BD
			    		insertAndRefresh(mShared);
			    		DataBaseUtils.update(mShared);
		        	} 
	        	}
    		}
    	}
    	//Volver a la actividad anterior
    	getActivity().onBackPressed();
    }
    
    public void cargarDatos(){
    	// As in ShareFragment, an empty or "0" id finishes the activity and loads nothing.
    	if (StringUtils.isEmpty(sIdentificador) || sIdentificador.compareToIgnoreCase("0")==0){
    		getActivity().finish();
    		return;
    	}

    	
    	// A non-blank filter narrows profiles by that text; a blank one shows every local profile.
    	if(mCampoUsuarios.getText().toString().trim().length()>0){
    		mProfilesList = getDaoSession().getProfileDao().loadProfiles(mCampoUsuarios.getText().toString().trim());
    	} else {
    		mProfilesList = getDaoSession().getProfileDao().loadAll();
    	}
    	
    	//filtro de usuarios que están ya dados de alta.
    	List<shared> mSharedList = getDaoSession().getSharedDao().loadAllFromList(sIdentificador);
    	
    	//Borrado de usuarios que están ya en compartidas
    	Iterator<shared>mSharedIt = mSharedList.iterator();
    	while (mSharedIt.hasNext()){
    		// Removing by object relies on profile equality; a profile not in the list is simply
    		// ignored.
    		mProfilesList.remove(mSharedIt.next().getProfile());
    	}
    	
    	//preparo el adaptador de la consulta
    	mAdapter = new ProfileCheckListAdapter(mProfilesList,getActivity());
    	
    	LinearLayout listHeaderView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.item_shared_header, null);
    	// The footer is added only while the list is empty of rows, so repeated reloads do not
    	// stack more search buttons. A new header view is still inflated each time.
    	if (mListView.getCount()==0){
    		mListView.addFooterView(listHeaderView);
    		mButton_search = (Button)listHeaderView.findViewById(R.id.share_button_addnew);
    		mButton_search.setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View view) {
			    	searchOnWeb();
			     }
    		});
    	}
        
        mListView.setAdapter(mAdapter);

    }
    
    //Función para buscar un usuario en el servidor. Si encuentra algo lo añade a la BD local y refresca.
    //si no encuentra nada no hace nada.
	public void searchOnWeb() {
		String sUsuario;
		// At least 3 characters, spaces around them not counted, are needed before querying the
		// server.
		if (mCampoUsuarios.getText().toString().trim().length() < 3){
			//inicializo el diálogo y lo muestro
	    	InfoFragmentDialog fragmentInfo = InfoFragmentDialog.newInstance(getString(R.string.min_caracteres));
		    fragmentInfo.show(getChildFragmentManager(), "InfoFragmentDialog");
		} else {
			sUsuario = mCampoUsuarios.getText().toString().trim();
			DataBaseUtils.searchOnUsuario(getActivity(),sUsuario,new DataBaseUtils.SearchOnUsuarioListener(){
				@Override
				public void onSearchedFinished(List<profile> _mProfiles) {
					if(_mProfiles != null && !_mProfiles.isEmpty()){
						mProfiles=_mProfiles;
						//inserto los usuarios recientemente descargados...
						getDaoSession().getProfileDao().insertOrReplaceInTx(mProfiles);
						getDaoSession().clear();
						//refresco...
						inicializa();
					} 
				}
			});
		}
	}

}
