package es.valvavex.mylistacloud.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.adapter.SharedListAdapter;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.shared;
import es.valvavex.mylistacloud.dao.sharedDao;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.ui.menu.MenuFragmentDialog;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Shows who a list is shared with and lets its admin promote or remove members, or the current
 * user leave. The list id arrives in the arguments under the R.string.id key, or from saved state
 * after a rotation.
 */
public class ShareFragment extends MLCFragment{

	private TextView mTitle;
	private Button mButton,mButton_exit;
	private ListView mListView;
	private List<shared> mShareList;
	private String sIdentificador;
	private String sUserSelected;
	private AlertDialog.Builder dialogo1;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

    	//Recupero el id de la lista desde el lanzador de esta actividad
    	if( getArguments().containsKey(getString(R.string.id))) sIdentificador = getArguments().getString(getString(R.string.id));
		else
			if(savedInstanceState !=null) sIdentificador = savedInstanceState.getString(getString(R.string.id));

        View view = inflater.inflate(R.layout.fragment_share, container, false);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	// The id is saved as "0" when unknown so that cargarDatos closes the screen on restore
    	// instead of loading with a null id.
    	super.onSaveInstanceState(outState);
    	//rotacion de pantalla. Mantengo el identificador de la lista
    	if(sIdentificador == null)
    		sIdentificador = "0";
    	
    	outState.putString(getString(R.string.id), sIdentificador);

    }
    @Override
    public void onResume() {
        super.onResume();
        // inicializa runs on every resume and every rePaint, so views and listeners are looked up
        // and set again each time and must not depend on running once.
        inicializa();

    }

	@Override
	public void rePaint(MiListaEvent _Event) {
		inicializa();
	}

    public void inicializa(){

        //Instancio el listview
        mListView = (ListView) getView().findViewById(R.id.user_share);

        mButton = (Button)getView().findViewById(R.id.share_button_add);
        mTitle = (TextView)getView().findViewById(R.id.share_text_usuarios);

        // The add button goes to a different screen depending on the hosting activity; any other
        // host makes the click do nothing.
        mButton.setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View view) {
			    	 if(getActivity() instanceof ShareActivity)
			    		 ((ShareActivity)getActivity()).goToNextActivity(ShareActivity.VENTANA_SHARE2);
			    	 else if(getActivity() instanceof ArticulosEditActivity)
			    		 ((ArticulosEditActivity)getActivity()).goToNextActivity(ArticulosEditActivity.VENTANA_SHARE2);
			    	 else if(getActivity() instanceof ListasBuyActivity)
			    		 ((ListasBuyActivity)getActivity()).onItemSelected(TIPO_SHARED2, sIdentificador);
			     }
			   });

        mButton_exit = (Button)getView().findViewById(R.id.share_button_exit);
        mButton_exit.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View view) {
		    	 // The dialog has no cancel-by-touch, so the user must answer explicitly before
		    	 // leaving the list.
		    	 dialogo1 = new AlertDialog.Builder(getActivity());
		    	 dialogo1.setTitle(R.string.important);
		    	 dialogo1.setMessage(R.string.leave_list);
		    	 dialogo1.setCancelable(false);
		    	 dialogo1.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
		    	 public void onClick(DialogInterface dialogo1, int id) {
		    	 	salirGrupo();
		    		 }
		    		 });
		    	 dialogo1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		    	 public void onClick(DialogInterface dialogo1, int id) {
		    		 dialogo1.dismiss();
		    		 }
		    		 });
		    	 dialogo1.show();
		     }
		});
        // Cargo la fuente
    	Typeface font = ((MLCActivity)getActivity()).getCustomTextTypeface(Typeface.NORMAL);
    	mTitle.setTypeface(font);

        cargarDatos();
    }
    /**
     * The local link is dropped first, then pushed to the server, then the screen closes; closing
     * earlier would lose the activity the server update may need. On two panes the host is the
     * lists home, which goes back to the lists instead.
     */
    public void salirGrupo(){
    	//borro la conexión actual con el usuario de la lista
    	getDaoSession().leaveList(sIdentificador,getProfile().getId_usr());
    	updateToServer();
    	if (getActivity() instanceof ListasBuyActivity)
    		((ListasBuyActivity)getActivity()).salirLista();
    	else
    		getActivity().finish();
    }
    public void cargarDatos(){

    	// An empty or "0" id closes the activity and loads nothing.
    	if (StringUtils.isEmpty(sIdentificador) || sIdentificador.compareToIgnoreCase("0")==0){
    		getActivity().finish();
    		return;
    	}

    	mShareList = getDaoSession().getSharedDao().loadAllFromList(sIdentificador);

        //Preparo el adaptador y le asigno al listview el adaptador.
        final SharedListAdapter mAdapter= new SharedListAdapter(mShareList,getActivity());
        mListView.setAdapter(mAdapter);
        
        //Implementar clicks sobre la lista
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            	// Recupero el usuario sobre el que se ha seleccionado.
        		sUserSelected =((shared)mAdapter.getItem(position)).getId_usr();
            	//Muestro el alert o Opciones
        		if (mShareList == null || mShareList.get(0).getId_usr_admin().compareTo(getProfile().getId_usr())==0){
	            	// The admin long-pressing themselves only gets "exit"; menu position 0 then
	            	// means leave.
	            	if (getProfile().getId_usr().compareTo(sUserSelected)==0){
		        		//Si es el usuario soy yo quien está en la lista,
	            		int iconId[]={R.drawable.ic_action_remove};
	            		int textId[]={R.string.exit};
	            		MenuFragmentDialog dialogFragment = MenuFragmentDialog.newInstance(iconId,textId,R.string.menu_settings,ShareFragment.this);
	            		dialogFragment.show(getChildFragmentManager(), "MenuFragmentDialog");
		        	} else {
		        		//Es el administrador y NO puede hacerse a si mismo administrador o borrarse de la lista
		        		int iconId[]={R.drawable.ic_action_edit,R.drawable.ic_action_remove};
	            		int textId[]={R.string.menu_make_admin,R.string.menu_delete_user};
	            		MenuFragmentDialog dialogFragment = MenuFragmentDialog.newInstance(iconId,textId,R.string.menu_settings,ShareFragment.this);
	            		dialogFragment.show(getChildFragmentManager(), "MenuFragmentDialog");
		        	}
        		}
                // Returning false leaves the long click unconsumed, so a normal click may also
                // fire.
                return false;
            }
        });

    }

	@Override
	public void onMenuItemSelected(int _Id_Menu) {
     	//recupero contexto del fragment y actuo en consecuencia
     	final android.support.v4.app.Fragment prev = getChildFragmentManager().findFragmentByTag("MenuFragmentDialog");
    	// The menu dialog is removed before acting so it does not stay on screen after the choice.
    	if(prev != null) getChildFragmentManager().beginTransaction().remove(prev).commit();

    	switch(_Id_Menu){
    		// Position 0 means leave when the selected user is the current user, otherwise make
    		// that user admin, matching the two menus built above.
    		case 0: //Salir de la lista o hacer administrador
    			if (getProfile().getId_usr().compareTo(sUserSelected)==0){
    				salirGrupo();
    			}
    			else {
    				shared mTempShared;
    				List<shared> mListShared = getDaoSession().getSharedDao().queryBuilder()
					        		.where(sharedDao.Properties.Id_lista.eq(sIdentificador))
					        		.list();
        			//Asigno el nuevo administrador a todos los compartidos de la lista.
        			Iterator<shared> mIt = mListShared.iterator();
        			// Every row of the list gets the new admin and Uestado 0, marking it to be
        			// sent; updating only some would leave rows disagreeing on who the admin is.
        			while(mIt.hasNext()){
        				mTempShared = mIt.next();
	        			mTempShared.setId_usr_admin(sUserSelected);
	        			mTempShared.setUestado(DaoSession.UESTADO_NO_SINCRO);
	        			getDaoSession().insertOrReplace(mTempShared);
	        			DataBaseUtils.update(mTempShared);
        			}
        			DataBaseUtils.update(sIdentificador, sUserSelected);
        			//Actualizo mi compartida en la BD
        		    updateToServer();
    			}
    			break;
    		// Removal is a soft delete: rows are marked with Cestado "B" and kept locally so the
    		// change can be sent to the server.
    		case 1: //Eliminar usuario de la lista
    			//Necesito el registro de este usuario desde la compartidas.
    			List<shared> mDeleteShared = getDaoSession().getSharedDao().queryBuilder()
				        		.where(sharedDao.Properties.Id_usr.eq(sUserSelected))
				        		.where(sharedDao.Properties.Id_lista.eq(sIdentificador))
				        		.list();

				shared mTempShared;
    			Iterator<shared> mDeleteIt = mDeleteShared.iterator();
    			while(mDeleteIt.hasNext()){
    				mTempShared = mDeleteIt.next();
    				mTempShared.setCestado("B");
    				mTempShared.setUestado(DaoSession.UESTADO_NO_SINCRO);
        			getDaoSession().insertOrReplace(mTempShared);
        			DataBaseUtils.update(mTempShared);
    			}
    			//Actualizo la BD
    			updateToServer();
    			break;
    	}
    	// The list is rebuilt after any choice so the shown members match the database.
    	rePaint(null);
	}

}
