/*
 * Shows one shopping list and swaps fragments in a single content frame for the list's items, its
 * header, families, the items of a family, stores, history and two share steps. The field
 * ventanaActiva records which screen is showing. goToNextActivity sets it, replaces the fragment
 * and invalidates the options menu, so onCreateOptionsMenu and onBackPressed both branch on it.
 * Fragments call back into addArticulo and addEstablecimiento with a step number. Chosen ids are
 * held in fields until the next fragment is built. A help overlay is shown on the first run and
 * then switched off in shared preferences.
 */
package es.valvavex.mylistacloud.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.articuloDao;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.utils.DataBaseUtils;

import java.util.Calendar;
import java.util.List;

public class ArticulosEditActivity 
	extends MLCActivity
	implements ArticulosBuyFragment.OnNoteSelected,
				View.OnClickListener {
	
	/**
	 * Screen codes stored in ventanaActiva. The two share codes are public, so other classes can
	 * pass them to goToNextActivity.
	 */
	private static final int VENTANA_LISTA = 1;
	private static final int VENTANA_EDITAR_CABECERA = 2;
	private static final int VENTANA_FAMILIAS = 3;
	private static final int VENTANA_ARTICULOS = 4;
	private static final int VENTANA_ESTABLECIMIENTO = 5;
	private static final int VENTANA_HISTORICO_LISTAS = 6;
	private static final int VENTANA_HISTORICO_ARTICULOS = 7;
	public static final int VENTANA_SHARE1 = 8;
	public static final int VENTANA_SHARE2 = 9;
	
	/**
	 * Starts at 0 and becomes VENTANA_LISTA on first creation; it is saved across recreation.
	 */
	private int 	ventanaActiva = 0;
	/**
	 * When true, goToNextActivity uses the backward slide animation. goToNextActivity resets it to
	 * false on every call, so it must be set just before each return transition.
	 */
	private boolean isClosing 		= false;
	
    private ArticulosEditFragment 			mArticulosEditFragment;
    private ArticulosListFragment 			mArticulosListFragment;
	private EditListaFragment 				mEditListaFragment;
	private FamiliasListFragment 			mFamiliasListFragment;
	private EstablecimientosListFragment 	mEstablecimientosListFragment;
	private HistoricoListasListFragment 	mHistoricoListasListFragment;
	private HistoricoArticulosListFragment 	mHistoricoArticulosListFragment;
	private ShareFragment					mShareFragment;
	private ShareFragment2					mShareFragment2;
	
    /**
     * "0" is the empty marker for these ids. goToNextActivity tests mEstablecimientoId and
     * mNombreTempLista against "0", passes them on and resets them, so each value reaches only one
     * header-edit fragment.
     */
    private String mListaId 			= "0";
    private String mFamiliaId 			= "0";
    private String mEstablecimientoId 	= "0";
    private String mNombreTempLista 	= "0";
    
    /**
     * Step index of the help tour, advanced by onClick.
     */
    private int counter=0;

    private ShowcaseView showcaseView;    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articulosedit);
        getSupportActionBar().setTitle(R.string.menu_editar_lista);
        // With a detail container in landscape, the activity finishes at once and shows no
        // fragment or help.
        if (findViewById(R.id.item_detail_container) != null
        		&&
        	getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)  {
        	finish();
        } else {
            // Only first creation adds the list fragment. On recreation the fragment manager
            // restores the fragments, and mListaId ("0" by default), the screen and its form are read back.
            if (savedInstanceState == null) {
                ventanaActiva = VENTANA_LISTA;
            	Bundle arguments = new Bundle();
            	mListaId = getIntent().getStringExtra(getString(R.string.id));
            	arguments.putString(getString(R.string.id),mListaId);
            	mArticulosEditFragment = new ArticulosEditFragment();
            	mArticulosEditFragment.setArguments(arguments);
            	getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, mArticulosEditFragment)
                    .commit();
            } else {
            	mListaId = savedInstanceState.getString(getString(R.string.id), "0");
            	ventanaActiva = savedInstanceState.getInt(ListasBuyActivity.VENTANA_ACTIVA);
            	Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            	if (mFragment instanceof EditListaFragment) mEditListaFragment = (EditListaFragment) mFragment;
            	if (mFragment instanceof HistoricoArticulosListFragment) mHistoricoArticulosListFragment = (HistoricoArticulosListFragment) mFragment;
            }
            // Called on every creation. sacarAyuda itself checks the first-run preference, so the
            // overlay appears only once.
            sacarAyuda();
        }
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getStringExtra returns null when the launching intent lacks the id, so "0" is stored
        // instead.
        if (mListaId==null) 
        	mListaId="0";
        outState.putString(getString(R.string.id), mListaId);
        outState.putInt(ListasBuyActivity.VENTANA_ACTIVA, ventanaActiva);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	// The list screen merges two menu resources. Header edit and item history get only the
    	// accept action, and the other screens get no items.
    	if (ventanaActiva==VENTANA_LISTA) {
    		inflater.inflate(R.menu.menu_to_buy, menu);
    		inflater.inflate(R.menu.menu_articulo_edit, menu);
    	} else if (ventanaActiva==VENTANA_EDITAR_CABECERA) {
    		inflater.inflate(R.menu.menu_accept, menu);
        }  else if (ventanaActiva==VENTANA_HISTORICO_ARTICULOS) {
    		inflater.inflate(R.menu.menu_accept, menu);
    	} else if (ventanaActiva==VENTANA_SHARE1) {
    		inflater.inflate(R.menu.menu_share, menu);
    	} else if (ventanaActiva==VENTANA_SHARE2) {
    	}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ll_res=false;
		// Any menu action first dismisses the help overlay.
		if (showcaseView != null) {
			showcaseView.hide();
		}
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				ll_res=true;
				break;
			case R.id.action_accept:
				// In header edit, the list screen returns only when grabarDatos reports success;
				// otherwise the form stays open. In item history, the selected items are saved to
				// this list and the screen always returns.
				if (ventanaActiva == VENTANA_EDITAR_CABECERA) {
					if (mEditListaFragment.grabarDatos()) {
						isClosing = true;
						goToNextActivity(VENTANA_LISTA);
				    }
				} else if (ventanaActiva == VENTANA_HISTORICO_ARTICULOS) {
					mHistoricoArticulosListFragment.grabarSeleccionados(mListaId);
					isClosing = true;
					goToNextActivity(VENTANA_LISTA);
				}
			break;
			case R.id.action_history:
				goToNextActivity(VENTANA_HISTORICO_ARTICULOS);
			break;
			case R.id.action_to_share:
				ll_res=true;
				goToNextActivity(VENTANA_SHARE1);
			break;
			case R.id.action_edit_title:
					goToNextActivity(VENTANA_EDITAR_CABECERA);
			break;
			case R.id.action_remove:
				// Leaves the list for the current user id, then navigates exactly as the back key
				// would.
				getDaoSession().leaveList(mListaId,getProfile().getId_usr());
				onBackPressed();
				ll_res=true;
			break;
			case R.id.action_share:
				ll_res=true;
				// Any exception thrown while building or launching the share chooser is caught and
				// ignored.
				try {
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
			         i.setType("text/plain");
			         i.putExtra(android.content.Intent.EXTRA_SUBJECT, 
			        		 getString(R.string.share_subject,getProfile().getDnombre()));
			         i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_message));
			         startActivity(Intent.createChooser(i, getString(R.string.app_name)));
			         ll_res=true;
				} catch (Exception ex) {
					
				}
				break;
			case R.id.action_to_buy:
					// Opens the buying screen for the same list id, using the pair of animations
					// given to overridePendingTransition.
					Intent mIntent1 = new Intent(this, ArticulosBuyActivity.class);
					mIntent1.putExtra(getString(R.string.id), mListaId);
					startActivity(mIntent1);
					overridePendingTransition(R.anim.no_anim_show, R.anim.no_anim);
					ll_res=true;
				break;
			default:
				ll_res=super.onOptionsItemSelected(item);
		}
		return ll_res;
	}

	@Override
	public void onBackPressed() {
		if (showcaseView != null) {
			showcaseView.hide();
		}
		// isClosing is set before branching so every return goes through goToNextActivity with the
		// backward animation. From the list screen the default back handling closes the activity.
		isClosing = true;
		if (ventanaActiva==VENTANA_LISTA) {
			super.onBackPressed(); 
		} else if (ventanaActiva==VENTANA_EDITAR_CABECERA) {
			goToNextActivity(VENTANA_LISTA);
		} else if (ventanaActiva==VENTANA_FAMILIAS) {
			goToNextActivity(VENTANA_LISTA);
		} else if (ventanaActiva==VENTANA_HISTORICO_LISTAS) {
			goToNextActivity(VENTANA_LISTA);
		} else if (ventanaActiva==VENTANA_ARTICULOS) {
			// Each screen's parent: items go back to families, stores go back to header edit, the
			// second share step goes back to the first, and the rest go back to the list.
			goToNextActivity(VENTANA_FAMILIAS);
		} else if (ventanaActiva==VENTANA_ESTABLECIMIENTO) {
			goToNextActivity(VENTANA_EDITAR_CABECERA);
		}  else if (ventanaActiva==VENTANA_HISTORICO_ARTICULOS) {
			goToNextActivity(VENTANA_LISTA);
		} else if (ventanaActiva==VENTANA_SHARE1) {
			goToNextActivity(VENTANA_LISTA);
		} else if (ventanaActiva==VENTANA_SHARE2) {
			goToNextActivity(VENTANA_SHARE1);
		}
	}

	@Override
	public void onSelected(String Codigo) {
	}

	/**
	 * paso 1 opens the families, paso 2 keeps the chosen family and opens its items, and paso 3
	 * adds item mArticulo to the list. Any other paso does nothing.
	 */
	public void addArticulo(int paso,String mFamilia,String mArticulo) {
		switch (paso) {
		case 1:
			goToNextActivity(VENTANA_FAMILIAS);
			break;
		case 2:
			mFamiliaId=mFamilia;
			goToNextActivity(VENTANA_ARTICULOS);
			break;
		case 3:
				// Loads the rows of this list whose Cestado is not "B".
				List<articulo> lista2 = getDaoSession().getArticuloDao().queryBuilder()
						.where(articuloDao.Properties.Id_lista.eq(mListaId))
						.where(articuloDao.Properties.Cestado.notEq("B"))
						.list();
				// Checks for duplicates by name. Each row's name is read through XarticuloDao and
				// compared exactly, case included. On a match the method returns before the insert
				// and before navigating, so the items screen stays open.
				String nombre_insert = getDaoSession().getXarticuloDao().load(mArticulo).getDnombre();
				for (int ll_i=0;ll_i<lista2.size();ll_i++) {
					String id_arti = lista2.get(ll_i).getId_articulo();
					if (getDaoSession().getXarticuloDao().load(id_arti).getDnombre().compareTo(nombre_insert)==0) {
						return;
					}
				} 
				// Inserts only when no row with this item id and a state other than "B" exists for
				// the list.
				List<articulo> lista = getDaoSession().getArticuloDao().queryBuilder()
						.where(articuloDao.Properties.Id_articulo.eq(mArticulo))
						.where(articuloDao.Properties.Id_lista.eq(mListaId))
						.where(articuloDao.Properties.Cestado.notEq("B"))
						.list();
				if (lista.size()==0) {
					articulo mNewArticulo= new articulo();
					// The new row gets a key from loadNewId for the user, quantity "1", the
					// current time in milliseconds, state "P" and zero counters. insertAndRefresh
					// runs first and DataBaseUtils.update runs after it.
					mNewArticulo.setPk_art(getDaoSession().getArticuloDao().loadNewId(getProfile().getId_usr()));
					mNewArticulo.setId_lista(mListaId);
					mNewArticulo.setId_articulo(mArticulo);
					mNewArticulo.setDcantidad("1");
					mNewArticulo.setFh_ini(Calendar.getInstance().getTimeInMillis());
					mNewArticulo.setCestado("P");
					mNewArticulo.setNfav(0);
					mNewArticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
					insertAndRefresh(mNewArticulo);
					DataBaseUtils.update(mNewArticulo);
				}
				// Reached whether or not a row was inserted, and returns to the list with the
				// backward animation.
				isClosing = true;
				goToNextActivity(VENTANA_LISTA);
		break;
		}
	}

	/**
	 * paso 1 keeps the list name typed so far, when it is non-null, and opens the stores. paso 2
	 * keeps the chosen store id and reopens header edit, which receives both values once.
	 */
	public void addEstablecimiento(int paso,String mEstablecimiento) {
		switch (paso) {
		case 1:
			if (mEstablecimiento!=null) {
		   	   mNombreTempLista=mEstablecimiento;
			}
			goToNextActivity(VENTANA_ESTABLECIMIENTO);
			break;
		case 2:
			mEstablecimientoId=mEstablecimiento;
			goToNextActivity(VENTANA_EDITAR_CABECERA);
			break;
		}
	}

	@Override
	public void onItemSelected(int tipo,String id) {
		// Only tipo 99 opens the single-item editor for the id. Other types are ignored.
		if (tipo == ArticulosEditFragment.ITEM_ID_EDIT) {
			startActivity(new Intent(this, ArticuloEditActivity.class).putExtra(
					getString(R.string.id), id));
		 	overridePendingTransition(R.anim.slide_right, R.anim.no_anim);
		}
	}
	

	/**
	 * Chooses the animation from isClosing, then each case sets ventanaActiva, builds a new
	 * fragment, replaces content_frame and rebuilds the menu. commitAllowingStateLoss lets the
	 * commit go through after the state is saved, and exceptions are ignored. An unknown code
	 * commits nothing and only resets isClosing.
	 */
	public void goToNextActivity(int ventana) {
		Fragment mFragment=null;
			Bundle arguments = new Bundle();
			FragmentManager mFragmentManager = getSupportFragmentManager();
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			if (isClosing) {
				mFragmentTransaction.setCustomAnimations(R.anim.no_anim_show, R.anim.slide_left_away);
			} else {
				mFragmentTransaction.setCustomAnimations(R.anim.slide_right, R.anim.no_anim);
			}
			switch (ventana) {
			case VENTANA_LISTA:
				ventanaActiva=VENTANA_LISTA;
				arguments.putString(getString(R.string.id),mListaId);
				mArticulosEditFragment = new ArticulosEditFragment();
				mArticulosEditFragment.setArguments(arguments);
				mFragment=mArticulosEditFragment;
				try {
					mFragmentTransaction.replace(R.id.content_frame, mFragment);
					mFragmentTransaction.commitAllowingStateLoss();
				} catch (Exception e) {
				}
				ActivityCompat.invalidateOptionsMenu(this);
				break;
			case VENTANA_EDITAR_CABECERA:
				ventanaActiva=VENTANA_EDITAR_CABECERA;
				arguments.putString(getString(R.string.id),mListaId);
				// Example: addEstablecimiento(2, "E7") stores "E7", which is passed here as id2
				// and reset to "0". Reopening header edit later without a new choice passes no
				// id2.
				if (mEstablecimientoId.compareTo("0")!=0) {
	      		   arguments.putString(getString(R.string.id2), mEstablecimientoId);
		   	       mEstablecimientoId="0";
			}
	      	if (mNombreTempLista.compareTo("0")!=0) {
		   	   arguments.putString("NOMBRETEMPORAL_LISTA", mNombreTempLista);
		   	   mNombreTempLista="0";
			}
				mEditListaFragment = new EditListaFragment();
				mEditListaFragment.setArguments(arguments);
				mFragment = mEditListaFragment;
				try {
					mFragmentTransaction.replace(R.id.content_frame, mFragment);
					mFragmentTransaction.commitAllowingStateLoss();
				} catch (Exception e) {
				}
				ActivityCompat.invalidateOptionsMenu(this);
				break;
			case VENTANA_FAMILIAS:
				ventanaActiva=VENTANA_FAMILIAS;
			    mFamiliasListFragment = new FamiliasListFragment();
				mFragment = mFamiliasListFragment;
				try {
					mFragmentTransaction.replace(R.id.content_frame, mFragment);
					mFragmentTransaction.commitAllowingStateLoss();
				} catch (Exception e) {
				}
				ActivityCompat.invalidateOptionsMenu(this);
				break;
			case VENTANA_ARTICULOS:
				ventanaActiva=VENTANA_ARTICULOS;
				arguments.putString(getString(R.string.id),mFamiliaId);
				mArticulosListFragment = new ArticulosListFragment();
				mArticulosListFragment.setArguments(arguments);
				mFragment = mArticulosListFragment;
				try {
					mFragmentTransaction.replace(R.id.content_frame, mFragment);
					mFragmentTransaction.commitAllowingStateLoss();
				} catch (Exception e) {
				}
				ActivityCompat.invalidateOptionsMenu(this);
				break;
			case VENTANA_ESTABLECIMIENTO: // Establecimientos List Fragment
				ventanaActiva=VENTANA_ESTABLECIMIENTO;
				mEstablecimientosListFragment = new EstablecimientosListFragment();
				mFragment=mEstablecimientosListFragment;
				try {
					mFragmentTransaction.replace(R.id.content_frame, mFragment);
					mFragmentTransaction.commitAllowingStateLoss();
				} catch (Exception e) {
				}
				ActivityCompat.invalidateOptionsMenu(this);
				break;
			case VENTANA_HISTORICO_LISTAS:
				ventanaActiva=VENTANA_HISTORICO_LISTAS;
				mHistoricoListasListFragment = new HistoricoListasListFragment();
				mFragment=mHistoricoListasListFragment;
			    try {
			    	mFragmentTransaction.replace(R.id.content_frame, mFragment);
					mFragmentTransaction.commitAllowingStateLoss();
				} catch (Exception e) {
				}
			    ActivityCompat.invalidateOptionsMenu(this);
				break;
			case VENTANA_HISTORICO_ARTICULOS:
				ventanaActiva=VENTANA_HISTORICO_ARTICULOS;
				// Item history receives the store id of the current list, read through getId_est,
				// not the list id.
				arguments.putString(getString(R.string.id),
						getDaoSession().getListaDao().load(mListaId).getId_est());
				mHistoricoArticulosListFragment = new HistoricoArticulosListFragment();
				mHistoricoArticulosListFragment.setArguments(arguments);
				mFragment=mHistoricoArticulosListFragment;
			    try {
			    	mFragmentTransaction.replace(R.id.content_frame, mFragment);
			    	mFragmentTransaction.commitAllowingStateLoss();
				} catch (Exception e) {
				}
			    ActivityCompat.invalidateOptionsMenu(this);
				break;
			case VENTANA_SHARE1:
				ventanaActiva=VENTANA_SHARE1;
				arguments.putString(getString(R.string.id),mListaId);
				mShareFragment = new ShareFragment();
				mShareFragment.setArguments(arguments);
				mFragment=mShareFragment;
			    try {
			    	mFragmentTransaction.replace(R.id.content_frame, mFragment);
			    	mFragmentTransaction.commitAllowingStateLoss();
				} catch (Exception e) {
				}
			    ActivityCompat.invalidateOptionsMenu(this);
				break;
			case VENTANA_SHARE2:
				ventanaActiva=VENTANA_SHARE2;
				arguments.putString(getString(R.string.id),mListaId);
				mShareFragment2 = new ShareFragment2();
				mShareFragment2.setArguments(arguments);
				mFragment=mShareFragment2;
			    try {
			    	mFragmentTransaction.replace(R.id.content_frame, mFragment);
			    	mFragmentTransaction.commitAllowingStateLoss();
				} catch (Exception e) {
				}
			    ActivityCompat.invalidateOptionsMenu(this);
				break;
			}
			// Reset so only the transition right after a closing step slides backward.
			isClosing = false;
	}

	@Override
	protected void onPause() {
		// Hides the overlay so it is not left showing once the activity pauses.
		if (showcaseView != null) {
			showcaseView.hide();
		}
		super.onPause();
	}
	
	
	//Vamos con la gestion de la ayuda
	@Override
	public void onClick(View v) {
    	// The first click moves the highlight to articulosedit_text and the second to the content
    	// frame with the close label. The third hides the overlay. counter keeps growing, and
    	// later clicks match no case.
    	switch (counter) {
    	case 0:
			showcaseView.setTarget(new ViewTarget(R.id.articulosedit_text, this));
			showcaseView.setContentTitle(getString(R.string.help_title_articulosedit2));
			showcaseView.setButtonText(getString(R.string.button_help_continuar));
			break;
		case 1:
			showcaseView.setTarget(new ViewTarget(findViewById(R.id.content_frame)));
			showcaseView.setContentTitle(getString(R.string.help_title_articulosedit3));
			showcaseView.setButtonText(getString(R.string.button_help_cerrar));
			break;
		case 2:
			showcaseView.hide();
      		break;
    	} 
    	counter++;
	}

    @SuppressLint("NewApi")
	private void sacarAyuda() {
    	RelativeLayout.LayoutParams lps=null;  
    	// Help is skipped below API level 11, Honeycomb, and sacarAyuda then returns before
    	// reading preferences.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    		return;
    	} 
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// The first-run flag defaults to true. After the overlay is built, both it and
    	// pref_help_key are set to false.
    	if (mPrefs.getBoolean(getString(R.string.first_run_articulosedit), true)) {
    		try {
			   	lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			    lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	  			lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT );
	  			lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			    // 12 density-independent pixels converted to pixels, for example density 2.0 gives
			    // 24 px. The bottom margin is a fixed 180 px.
			    int margin = ((Float) (getResources().getDisplayMetrics().density * 12)).intValue();
			    //Veamos que tamaño tiene la pantalla
		 		DisplayMetrics display = getResources().getDisplayMetrics();
				lps.setMargins(margin, margin, margin, 180);
				// The highlight point is 100 px left of the right edge and 124 px down, so a
				// screen 1080 px wide gives (980, 124).
				int x=display.widthPixels-100;
	 			int y = 124;
	     	    showcaseView = new ShowcaseView.Builder(this,true)
	 		   .setTarget(new PointTarget(x,y))
	 		   .setContentTitle(R.string.help_title_articulosedit1)
	 		   .setOnClickListener(this)
	 		   .setStyle(R.style.CustomShowcaseTheme)
	 		   .build();
	     	    showcaseView.setButtonPosition(lps);
	     	    showcaseView.setButtonText(getString(R.string.button_help_continuar));
	     	    SharedPreferences.Editor editor = mPrefs.edit();
			    editor.putBoolean(getString(R.string.first_run_articulosedit), false);
			    editor.putBoolean(getString(R.string.pref_help_key), false);
			    // commit writes synchronously. If an exception is thrown earlier in the block,
			    // these preferences are never written and the overlay is tried again on the next
			    // creation.
			    editor.commit();
    		} catch (Exception e) {
    		}
    	}
    }
    
    
}
