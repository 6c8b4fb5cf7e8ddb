/*
 * Hosts the shopping-list screens: a list of lists in content_frame and, on two-pane layouts, a
 * detail pane whose fragment is swapped among many screens, while on phones most selections start
 * separate activities instead. The int ventanaActiva records which screen is showing;
 * changeFragment sets it, openFragment commits the replacement and invalidates the options menu so
 * onCreateOptionsMenu rebuilds the action bar for that screen, and onBackPressed maps each screen
 * to its parent. The selection (mTipo, mListaId, ventanaActiva) is saved across recreation and
 * replayed through onItemSelected where it fills the detail pane. On creation it may start a
 * first-run ShowcaseView tour and preload an interstitial ad, which verPublicidad shows on some pauses of each day, counted in the
 * default SharedPreferences.
 */
package es.valvavex.mylistacloud.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.articuloDao;
import es.valvavex.mylistacloud.ui.base.MLCDrawerActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.ui.dialog.ArticulosFragmentDialog;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.PrefUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Fragments call back into this activity through OnNoteSelected (onItemSelected, onSelected) and
 * through the public addArticulo, addEstablecimiento, toEdit and update methods; the help tour's
 * button reports to onClick.
 */
public class ListasBuyActivity extends MLCDrawerActivity implements
		ArticulosBuyFragment.OnNoteSelected, View.OnClickListener {
	/**
	 * Read from R.bool.has_two_panes; decides whether detail fragments go into
	 * item_detail_container or content_frame, and whether a selection opens a fragment or a new
	 * activity.
	 */
	private boolean twoPanels = false;
	/**
	 * Keep-screen-on state chosen from the torch menu; it only decides which torch menu resource
	 * onCreateOptionsMenu inflates.
	 */
	private boolean isOn = false;
	/**
	 * Id of the list being shown; "0" means no list, which onItemSelected ignores for tipo 0, 2
	 * and 3.
	 */
	private String mListaId = "0";
	/**
	 * Last tipo given to onItemSelected, saved so the same selection can be replayed after
	 * recreation.
	 */
	private int mTipo = 0;
	/**
	 * Title typed in the edit-list form before it opened the establishment list.
	 */
	private String mNombreTempLista;

	// Para publicidad
	private InterstitialAd interstitial;

	// Para ayuda

	private ShowcaseView showcaseView;

	/**
	 * Bundle key under which ventanaActiva is saved and restored.
	 */
	static final String VENTANA_ACTIVA = "ventana_activa";

	/**
	 * Screen codes compared against ventanaActiva in changeFragment, onCreateOptionsMenu and
	 * onBackPressed; they must stay distinct because the switch in changeFragment uses them as
	 * case labels.
	 */
	private final int VENTANA_VACIA = 0;
	private final int VENTANA_EDITLISTA = 2;
	private final int VENTANA_LISTA_ARTICULOSBUY = 3;
	private final int VENTANA_LISTA_ARTICULOSEDIT = 4;
	private final int VENTANA_ESTABLECIMIENTOSLIST = 5;
	private final int VENTANA_FAMILIASLIST = 6;
	private final int VENTANA_ARTICULOSLIST = 7;
	private final int VENTANA_ARTICULOEDIT = 8;
    public final int VENTANA_SHARE1 = 9;
	private final int VENTANA_SHARE2 = 10;
	private final int VENTANA_HISTORICO_LISTAS = 11;
	private final int VENTANA_HISTORICO_ARTICULOS = 12;

	/**
	 * VENTANA_VACIA means the detail pane holds the empty buy fragment, and it is the only state
	 * in which Back leaves the activity.
	 */
	private int ventanaActiva = VENTANA_VACIA;

	/**
	 * Most of these are created lazily and then reused, so their state survives navigation;
	 * mArticulosBuyFragment and mArticulosEditFragment are built anew on every visit.
	 */
	private FamiliasListFragment mFamiliasListFragment;
	private ArticulosListFragment mArticulosListFragment;
	private ArticuloEditFragment mArticuloEditFragment;
	private EstablecimientosListFragment mEstablecimientosListFragment;
	private EditListaFragment mEditListaFragment;
	private ListasBuyFragment mListasBuyFragment;
	private ArticulosEditFragment mArticulosEditFragment;
	private ArticulosBuyFragment mArticulosBuyFragment;
	private ShareFragment mShareFragment;
	private ShareFragment2 mShareFragment2;
	private HistoricoListasListFragment mHistoricoListasListFragment;
	private HistoricoArticulosListFragment mHistoricoArticulosListFragment;

	/**
	 * Set to true just before a changeFragment call that goes backwards, so openFragment uses the
	 * closing animation; openFragment always resets it to false afterwards.
	 */
	private boolean isClosing = false;

	// Este método se ejecuta al abrir la aplicación
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_listasbuy);

		// Indicaremos que la aplicación tendrá dos paneles cuando la
		// resolución sea 7"/10"
		twoPanels = getResources().getBoolean(R.bool.has_two_panes);

		if (twoPanels) {
			// En 7" y 10" siempre será landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// ponemos por defecto vertical en pantallas de menor tamaño
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Asignaremos título a la ventana
		getSupportActionBar().setTitle(R.string.drawer_menu_1);

		// Only on a first creation is the list of lists added; after recreation the fragment
		// manager restores that fragment, and mListasBuyFragment stays null here.
		if (savedInstanceState == null) {

			// Se crea el fragmento principal y lo añadimos
			// **********************************************///
			// Lista de Listas de la Compra
			mListasBuyFragment = new ListasBuyFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, mListasBuyFragment).commit();

            // A list id passed in the starting intent opens that list at once as a tipo 0
            // selection; null or empty extras are skipped.
            // Until the initial load has run the profile opens first; accepting it runs that load.
            if (PrefUtils.getUpdateDate(this) == 0) {
                startActivity(new Intent(this, ProfileEditActivity.class));
            }

            String mSelected = getIntent().getStringExtra(getString(R.string.id_send));
            if (!(mSelected == null) && mSelected.compareToIgnoreCase("") != 0) {
                mListaId = mSelected;
                onItemSelected(MLCFragment.TIPO_ARTICULO, mListaId);
            }

		}

		// Restores the saved selection and replays it through the same path as a click, so the
		// detail pane matches the state before recreation.
		if (savedInstanceState != null) {

			mListaId = savedInstanceState
                    .getString(getString(R.string.id_seleccion_lista));
			mTipo = savedInstanceState.getInt(getString(R.string.id_seleccion_tipo));
			ventanaActiva = savedInstanceState.getInt(VENTANA_ACTIVA);

			// Se restaura la selección anterior. Only one that fills the detail pane is replayed;
			// an activity it started is restored by the system itself.
			if (twoPanels && mTipo != MLCFragment.TIPO_EDIT_ESTABLECIMIENTO && mTipo != ArticulosEditFragment.ITEM_ID_EDIT) {
				onItemSelected(mTipo, mListaId);
			}
		}

		// The tour is set up before the ad starts loading; both only act once per creation.
		sacarAyuda();
		addPublicidad();

	}

	/**
	 * Every pause counts as one step of the ad counter, and hides the help tour and drops
	 * keep-screen-on so they don't outlive the visible activity.
	 */
	@Override
	protected void onPause() {

		// comprobar si debe haber publcicidad.
		verPublicidad();

		if (showcaseView != null) {
			showcaseView.hide();
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Counts pauses per day in "publicidad" and shows the interstitial when the count read is 1,
	 * 12 or 35. Example: with no prefs stored, ll_fecha 0 becomes today, counter 0 is stored as 1;
	 * the next pause reads 1, schedules the ad and stores 2. Only the day of month is compared,
	 * and "fecha_publicidad" is written only when the day differs, which then resets the counter
	 * to 0.
	 */
	private void verPublicidad() {
		final SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		long ll_intento = mPrefs.getLong("publicidad", 0);
		int ll_fecha = mPrefs.getInt("fecha_publicidad", 0);

		GregorianCalendar cal = new GregorianCalendar();


        if (ll_fecha == 0){
            ll_fecha = cal.get(Calendar.DAY_OF_MONTH);
        }

		if (ll_fecha == cal.get(Calendar.DAY_OF_MONTH)) {

			// The show runs 200 ms later; if the ad is not loaded yet the runnable writes back the
			// old count (for example 1), overwriting the 2 stored below, so the next pause tries
			// again.
			if (ll_intento == 1 || ll_intento == 12 || ll_intento == 35) {
				final long ll_intento_ant = ll_intento;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						// The catch also absorbs the case where interstitial is still null because
						// addPublicidad found no connection.
						try {
							if (interstitial.isLoaded()) {
								interstitial.show();
							} else {
								final Editor editor = mPrefs.edit();
								editor.putLong("publicidad", ll_intento_ant);
								editor.apply();
							}
						} catch (Exception e) {
							// No hacer nada.
						}
					}

				}, 200);

			}
			final Editor editor = mPrefs.edit();
			ll_intento = ll_intento + 1;
			editor.putLong("publicidad", ll_intento);
			editor.apply();

		} else {
            final Editor editor = mPrefs.edit();
            editor.putLong("publicidad", 0);
            editor.putInt("fecha_publicidad", cal.get(Calendar.DAY_OF_MONTH));
            editor.apply();
        }

	}

	/**
	 * Creates and starts loading the interstitial only when getDaoSession reports a connection;
	 * otherwise interstitial stays null and verPublicidad's catch absorbs the failed show.
	 */
	private void addPublicidad() {
		// Solo se carga la publicidad si hay conexión.
		boolean conexion = getDaoSession().comprobarConexion(this);

		if (conexion) {
			try {
				// Create the interstitial
				interstitial = new InterstitialAd(this);
				interstitial
						.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

				// Create ad request
				AdRequest adRequest = new AdRequest.Builder().build();

				// Begin loading your interstitial
				interstitial.loadAd(adRequest);
			} catch (Exception e) {
				// no hacer nada
			}
		}
	}

	// Este método se ejecuta al cambiar la orientación del teléfono
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// A null id is stored as "0" so the restored selection is read back as "no list" rather
		// than null.
		if (mListaId == null) {
			mListaId = "0";
		}

		// These keys must match the ones read back in onCreate.
		outState.putInt(getString(R.string.id_seleccion_tipo), mTipo);
		outState.putInt(VENTANA_ACTIVA, ventanaActiva);
		outState.putString(getString(R.string.id_seleccion_lista), mListaId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Builds the action bar for the current screen; onCreateOptionsMenu is re-run whenever
		// openFragment or the torch items invalidate the menu. Screens with no branch here, such
		// as VENTANA_HISTORICO_LISTAS, get no menu items of their own.
		MenuInflater inflater = getMenuInflater();

		if (ventanaActiva == VENTANA_VACIA) {
			inflater.inflate(R.menu.menu_new, menu);

		} else if (ventanaActiva == VENTANA_LISTA_ARTICULOSBUY) {
			inflater.inflate(R.menu.menu_edit, menu);
			// Shows the item that turns the screen-on mode off when isOn is true, and the one that
			// turns it on otherwise.
			if (isOn) {
				inflater.inflate(R.menu.menu_torch_on, menu);
			}else{
				inflater.inflate(R.menu.menu_torch, menu);
			}

			inflater.inflate(R.menu.menu_new, menu);

		} else if (ventanaActiva == VENTANA_LISTA_ARTICULOSEDIT) {
			inflater.inflate(R.menu.menu_to_buy, menu);
			inflater.inflate(R.menu.menu_articulo_edit, menu);
		} else if (ventanaActiva == VENTANA_EDITLISTA) {
			inflater.inflate(R.menu.menu_accept, menu);
		} else if (ventanaActiva == VENTANA_SHARE1) {
			inflater.inflate(R.menu.menu_share, menu);
		} else if (ventanaActiva == VENTANA_SHARE2) {
			// Sin menú propio
		} else if (ventanaActiva == VENTANA_FAMILIASLIST) {
			inflater.inflate(R.menu.menu_cancel, menu);
		} else if (ventanaActiva == VENTANA_ARTICULOSLIST) {
			inflater.inflate(R.menu.menu_cancel, menu);
		} else if (ventanaActiva == VENTANA_ESTABLECIMIENTOSLIST) {
			inflater.inflate(R.menu.menu_cancel, menu);
		} else if (ventanaActiva == VENTANA_HISTORICO_ARTICULOS) {
			inflater.inflate(R.menu.menu_accept, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	// Este método se ejecuta al pulsar algún botón del menú
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu action ends the help tour first.
		if (showcaseView != null) {
			showcaseView.hide();
		}

		// Lets the drawer toggle consume its own icon before the switch sees it.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action buttons
		switch (item.getItemId()) {

		// A new list opens an empty edit form: no arguments in the pane on tablets, or
		// EditListaActivity on phones.
		case R.id.action_new:
            if(twoPanels){
                mEditListaFragment = null;
                changeFragment(VENTANA_EDITLISTA, false, null, null);
            }else {
                startActivity(new Intent(this, EditListaActivity.class));
                overridePendingTransition(R.anim.no_anim_show, R.anim.no_anim);
            }
			return true;

		case R.id.action_edit_title:

			changeFragment(VENTANA_EDITLISTA, true, mListaId, null);
			return true;
		case R.id.action_to_share:

			changeFragment(VENTANA_SHARE1, true, mListaId, null);

			return true;

		case R.id.action_to_buy:
			changeFragment(VENTANA_LISTA_ARTICULOSBUY, true, mListaId, null);
			return true;
		case R.id.action_edit:
			changeFragment(VENTANA_LISTA_ARTICULOSEDIT, true, mListaId, null);
			return true;

		case R.id.action_cancel:

			onBackPressed();
			return true;

		// Only the edit-list and history screens handle Accept; on other screens the item is
		// consumed and nothing happens.
		case R.id.action_accept:
			if (ventanaActiva == VENTANA_EDITLISTA) {

				// grabarDatos returning false keeps the form open; on success the list of lists is
				// refreshed, or created when the field is null after a recreation.
				if (mEditListaFragment.grabarDatos()) {

					if (mListasBuyFragment == null) {

						// **********************************************///

						mListasBuyFragment = new ListasBuyFragment();
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.content_frame, mListasBuyFragment)
								.commitAllowingStateLoss();
					} else {

						mListasBuyFragment.rePaint(null);
					}

					isClosing = true;
					// The saved list's id becomes the current one so its article editor opens
					// next, with the closing animation.
					mListaId = mEditListaFragment.sIdentificador;
					changeFragment(VENTANA_LISTA_ARTICULOSEDIT, true, mListaId, null);

				}
			}else if (ventanaActiva == VENTANA_HISTORICO_ARTICULOS) {

				// Adds the checked history entries to the current list before returning to its
				// editor.
				mHistoricoArticulosListFragment.grabarSeleccionados(mListaId);

				isClosing = true;
				changeFragment(VENTANA_LISTA_ARTICULOSEDIT, true, mListaId, null);

			}

			return true;

		case R.id.action_history:

			// Loads the current list and passes its getId_est value as the history screen's
			// argument; this expects mListaId to name a stored list.
			changeFragment(VENTANA_HISTORICO_ARTICULOS, true, getDaoSession()
					.getListaDao().load(mListaId).getId_est(), null);

			return true;

		case R.id.action_bombilla_off:

			// The "off" bulb item switches keep-screen-on on, and the menu is rebuilt to show the
			// "on" bulb.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			isOn = true;

			ActivityCompat.invalidateOptionsMenu(this);

			return true;

		case R.id.action_bombilla_on:

			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			isOn = false;

			ActivityCompat.invalidateOptionsMenu(this);

			return true;

		case R.id.action_remove:

			// Removes the current profile's user from the list, then goes back to the parent
			// screen.
			getDaoSession().leaveList(mListaId, getProfile().getId_usr());
			((ListasBuyFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame)).rePaint(null);

			onBackPressed();

			return true;

        case android.R.id.home:

            onBackPressed();

            break;

        case R.id.action_share:

            // Shares a text message about the app through the system chooser; any failure to start
            // it is ignored.
            Intent i = new Intent(Intent.ACTION_SEND);

            try {
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject, getProfile().getDnombre()));
                i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_message));

                startActivity(Intent.createChooser(i, getString(R.string.app_name)));
            } catch (Exception e) {
                // Nada
            }

            return true;



		default:
			return super.onOptionsItemSelected(item);
		}

		return super.onOptionsItemSelected(item);
	}

	// Este método se ejecuta al pulsar el botón "Atrás" del dispositivo
	@Override
	public void onBackPressed() {

		// Every Back transition uses the closing animation; only VENTANA_VACIA passes Back to the
		// system. ARTICULOSLIST returns to the reused FAMILIASLIST without new arguments, and a
		// screen with no branch here, such as VENTANA_ARTICULOEDIT, stays where it is.
		if (showcaseView != null) {
			showcaseView.hide();
		}

		isClosing = true;

		// Dependiendo del estado del fragmento haremos una cosa u otra
		if (ventanaActiva == VENTANA_VACIA) {
			super.onBackPressed();
		} else if (ventanaActiva == VENTANA_LISTA_ARTICULOSEDIT) {
			changeFragment(VENTANA_VACIA, false, null, null);
		} else if (ventanaActiva == VENTANA_LISTA_ARTICULOSBUY) {
			changeFragment(VENTANA_VACIA, false, null, null);
		} else if (ventanaActiva == VENTANA_FAMILIASLIST) {
			changeFragment(VENTANA_LISTA_ARTICULOSEDIT, true, mListaId,null);
		} else if (ventanaActiva == VENTANA_ARTICULOSLIST) {
			changeFragment(VENTANA_FAMILIASLIST, false, null, null);
		} else if (ventanaActiva == VENTANA_ESTABLECIMIENTOSLIST) {
			changeFragment(VENTANA_EDITLISTA, false, null, null);
		} else if (ventanaActiva == VENTANA_EDITLISTA) {
			changeFragment(VENTANA_LISTA_ARTICULOSEDIT, true, mListaId, null);
		} else if (ventanaActiva == VENTANA_SHARE1) {
			changeFragment(VENTANA_LISTA_ARTICULOSEDIT, true, mListaId, null);
		} else if (ventanaActiva == VENTANA_SHARE2) {
			changeFragment(VENTANA_SHARE1, true, mListaId, null);
		} else if (ventanaActiva == VENTANA_HISTORICO_LISTAS) {
			changeFragment(VENTANA_LISTA_ARTICULOSEDIT, true, mListaId, null);
		} else if (ventanaActiva == VENTANA_HISTORICO_ARTICULOS) {
			changeFragment(VENTANA_LISTA_ARTICULOSEDIT, true, mListaId, null);
		}
	}

	@Override
	protected void onResume() {

		// Removes any ArticulosFragmentDialog still held by the fragment manager, so a dialog left
		// over from before the pause is not shown again on resume.
		Fragment prev1 = getSupportFragmentManager()
				.findFragmentByTag("ArticulosFragmentDialog");

		if (prev1 != null) {
			getSupportFragmentManager().beginTransaction().remove(prev1)
					.commit();
		}
		if (isOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		super.onResume();
	}


	/*************************************************************************
	 * Este método atrapa el click que hacemos sobre un item de la lista y
	 * cambia el fragmento o abre la actividad correspondiente.
	 ************************************************************************/

	@Override
	public void onItemSelected(int tipo, String id) {

		// Dispatches by tipo: 0 opens a list for buying, 2 for editing, 1 and 4 the two share
		// screens, 3 an establishment editor, 99 an article editor; on tablets most go to the
		// detail pane, on phones to activities. Example: tipo 2 with id "5" on a phone sets
		// mListaId to "5" and starts ArticulosEditActivity with extra id "5".
		mTipo = tipo;

		if (tipo == MLCFragment.TIPO_ARTICULO) {

			mListaId = id;
			// id must be non-null here; "0" only records the id and opens nothing.
			if (id.compareTo("0") != 0) {

				if (twoPanels) {
					changeFragment(VENTANA_LISTA_ARTICULOSBUY, true, id, null);
				} else {

					startActivity(new Intent(this, ArticulosBuyActivity.class).putExtra(getString(R.string.id), id));
					overridePendingTransition(R.anim.slide_right, R.anim.no_anim);
				}

			}

		} else if (tipo == MLCFragment.TIPO_SHARED) {

			mListaId = id;

			if (twoPanels) {
				changeFragment(VENTANA_SHARE1, true, mListaId, null);
			} else {
				startActivity(new Intent(this, ShareActivity.class).putExtra(getString(R.string.id), id));
				overridePendingTransition(R.anim.slide_right, R.anim.no_anim);
			}

		}else if (tipo == MLCFragment.TIPO_SHARED2) {

			mListaId = id;

			if (twoPanels) {
				changeFragment(VENTANA_SHARE2, true, mListaId, null);
			} else {
				startActivity(new Intent(this, ShareActivity.class).putExtra(getString(R.string.id), id));
				overridePendingTransition(R.anim.slide_right, R.anim.no_anim);
			}

		} else if (tipo == ArticulosEditFragment.ITEM_ID_EDIT) {

			// Tipo 99 always starts an activity and leaves mListaId unchanged, so the current list
			// survives the article edit.
			startActivity(new Intent(this, ArticuloEditActivity.class).putExtra(getString(R.string.id), id));
			overridePendingTransition(R.anim.slide_right, R.anim.no_anim);

		} else if (tipo == MLCFragment.TIPO_EDIT_ARTICULO) {

			mListaId = id;
			if (id.compareTo("0") != 0) {

				if (twoPanels) {
					changeFragment(VENTANA_LISTA_ARTICULOSEDIT, true, id, null);
				} else {
					startActivity(new Intent(this, ArticulosEditActivity.class).putExtra(getString(R.string.id), id));
					overridePendingTransition(R.anim.slide_right, R.anim.no_anim);
				}

			}

		} else if (tipo == MLCFragment.TIPO_EDIT_ESTABLECIMIENTO) {

			mListaId = id;
			if (id.compareTo("0") != 0) {
				// Establishment editing always uses its own activity, even on two-pane layouts.
				startActivity(new Intent(this, EstablecimientoEditActivity.class).putExtra(getString(R.string.id), id));
				overridePendingTransition(R.anim.slide_right, R.anim.no_anim);
			}

		}

	}

	@Override
	public void onSelected(String id) {

		// Shows an ArticulosFragmentDialog for the given id under a fixed tag, the same tag
		// onResume uses to remove stale copies.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"ArticulosFragmentDialog");
		if (prev != null) {
			ft.remove(prev);
		}

		ArticulosFragmentDialog dialog = new ArticulosFragmentDialog();

		dialog.show(ft, "ArticulosFragmentDialog");
		dialog.setParams(this, id);

	}

	/**
	 * Refreshes the first share screen; mShareFragment is set only once changeFragment has opened
	 * VENTANA_SHARE1.
	 */
	public void update() {
		mShareFragment.inicializa();
	}

	/**
	 * Añade un artículo a la lista en varios pasos: familia, artículo y alta.
	 */
	public void addArticulo(int paso, String mFamilia, String mArticulo) {

		switch (paso) {

		case 1: //Añadir artículo desde panel lateral, se pulsa el botón +

			changeFragment(VENTANA_FAMILIASLIST, false, null, null);

			break;
		case 2: //Elige articulo de la familia

			changeFragment(VENTANA_ARTICULOSLIST, true, mFamilia, null);

			break;
		case 3: //Añadido nuevo artículo

			// Looks for the same article already in this list in any state other than "B"; when
			// one exists nothing is inserted, so adding twice keeps a single row.
			List<articulo> lista = getDaoSession().getArticuloDao()
					.queryBuilder()
					.where(articuloDao.Properties.Id_articulo.eq(mArticulo))
					.where(articuloDao.Properties.Id_lista.eq(mListaId))
					.where(articuloDao.Properties.Cestado.notEq("B")).list();

			if (lista.size() == 0) {

				// New rows start with quantity "1", state "P", the current time as start, and a
				// key from loadNewId for the profile's user; they are saved by insertAndRefresh
				// and then passed to DataBaseUtils.update.
				articulo mNewArticulo = new articulo();
				mNewArticulo.setPk_art(getDaoSession().getArticuloDao()
						.loadNewId(getProfile().getId_usr()));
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

			// The list editor opens in both cases, with the closing animation.
			isClosing = true;
			changeFragment(VENTANA_LISTA_ARTICULOSEDIT, true, mListaId, null);

			break;
		}

	}

	/**
	 * Step 1 keeps the typed title and opens the establishment list; step 2 returns to the
	 * edit-list form with the chosen id as the second argument, since arg1 is null, and the title
	 * as NOMBRETEMPORAL_LISTA.
	 */
	public void addEstablecimiento(int paso, String mEstablecimientoId) {

		switch (paso) {

		case 1:

			mNombreTempLista = mEstablecimientoId;
			changeFragment(VENTANA_ESTABLECIMIENTOSLIST, false, null, null);

			break;
		case 2:

			changeFragment(VENTANA_EDITLISTA, true, null, mEstablecimientoId);
			mEditListaFragment.getArguments().putString("NOMBRETEMPORAL_LISTA", mNombreTempLista);

			break;

		}

	}

	/**
	 * After the list shown was left, refreshes the lists and empties the detail pane, as
	 * action_remove does.
	 */
	public void salirLista() {

		((ListasBuyFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame)).rePaint(null);
		isClosing = true;
		changeFragment(VENTANA_VACIA, false, null, null);

	}

	/**
	 * Opens the article editor for the given list without changing mListaId.
	 */
	public void toEdit(String mLista) {

		changeFragment(VENTANA_LISTA_ARTICULOSEDIT, true, mLista, null);

	}

	/**
	 * Sets ventanaActiva before committing so the menu rebuild in openFragment already sees the
	 * new screen. VENTANA_VACIA ignores the arguments and always opens a fresh buy fragment with
	 * id "0", the empty placeholder.
	 */
	private void changeFragment(int tipo, boolean isArguments, String arg1,
                                String arg2) {

		ventanaActiva = tipo;

		switch (tipo) {
		case VENTANA_EDITLISTA:

			if (mEditListaFragment == null) {
				mEditListaFragment = new EditListaFragment();
			}

			openFragment(mEditListaFragment, isArguments, arg1, arg2);

			break;
		case VENTANA_LISTA_ARTICULOSBUY:

			mArticulosBuyFragment = new ArticulosBuyFragment();

			openFragment(mArticulosBuyFragment, isArguments, arg1, arg2);

			break;
		case VENTANA_LISTA_ARTICULOSEDIT:

			mArticulosEditFragment = new ArticulosEditFragment();

			openFragment(mArticulosEditFragment, isArguments, arg1, arg2);

			break;
		case VENTANA_ESTABLECIMIENTOSLIST:

			if (mEstablecimientosListFragment == null) {
				mEstablecimientosListFragment = new EstablecimientosListFragment();
			}

			openFragment(mEstablecimientosListFragment, isArguments, arg1, arg2);

			break;
		case VENTANA_FAMILIASLIST:

			if (mFamiliasListFragment == null) {
				mFamiliasListFragment = new FamiliasListFragment();
			}

			openFragment(mFamiliasListFragment, isArguments, arg1, arg2);

			break;
		case VENTANA_ARTICULOSLIST:

			if (mArticulosListFragment == null) {
				mArticulosListFragment = new ArticulosListFragment();
			}

			openFragment(mArticulosListFragment, isArguments, arg1, arg2);

			break;
		case VENTANA_ARTICULOEDIT:

			if (mArticuloEditFragment == null) {
				mArticuloEditFragment = new ArticuloEditFragment();
			}

			openFragment(mArticuloEditFragment, isArguments, arg1, arg2);

			break;

		case VENTANA_VACIA:

			mArticulosBuyFragment = new ArticulosBuyFragment();
			openFragment(mArticulosBuyFragment, true, "0", null);

			break;
		case VENTANA_SHARE1:
			if (mShareFragment == null) {
				mShareFragment = new ShareFragment();
			}

			openFragment(mShareFragment, isArguments, arg1, arg2);

			break;
        case VENTANA_SHARE2:
            if (mShareFragment2 == null) {
                mShareFragment2 = new ShareFragment2();
            }

            openFragment(mShareFragment2, isArguments, arg1, arg2);

            break;
		case VENTANA_HISTORICO_LISTAS:
			if (mHistoricoListasListFragment == null) {
				mHistoricoListasListFragment = new HistoricoListasListFragment();
			}

			openFragment(mHistoricoListasListFragment, isArguments, arg1, arg2);

			break;
		case VENTANA_HISTORICO_ARTICULOS:
			if (mHistoricoArticulosListFragment == null) {
				mHistoricoArticulosListFragment = new HistoricoArticulosListFragment();
			}

			openFragment(mHistoricoArticulosListFragment, isArguments, arg1,
					arg2);

			break;

		}

	}

	/**
	 * Commits fragmento into the detail pane on two-pane layouts or into content_frame otherwise,
	 * choosing the animation from isClosing. Arguments only replace the fragment's bundle when
	 * isArguments is true, so a reused fragment opened without them keeps its previous ones.
	 */
	private void openFragment(Fragment fragmento, boolean isArguments,
                              String arg1, String arg2) {

		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();

		if (isClosing) {
			mFragmentTransaction.setCustomAnimations(R.anim.no_anim_show,
					R.anim.slide_left_away);
		} else {
			mFragmentTransaction.setCustomAnimations(R.anim.slide_right,
					R.anim.no_anim);
		}

		if (isArguments) {

			Bundle arguments = new Bundle();

			// Empty or null strings are left out. Example: arg1 null and arg2 "7" gives a bundle
			// holding only the id2 key with "7".
			if (arg1 != null && arg1.length() > 0) {

				arguments.putString(getString(R.string.id), arg1);
			}

			if (arg2 != null && arg2.length() > 0) {

				arguments.putString(getString(R.string.id2), arg2);
			}

			fragmento.setArguments(arguments);
		}

		if (twoPanels) {

			try {
				mFragmentTransaction.replace(R.id.item_detail_container,
						fragmento);
				// commitAllowingStateLoss lets navigation run after the state was saved without
				// throwing; any other exception from the commit is ignored.
				mFragmentTransaction.commitAllowingStateLoss();

			} catch (Exception e) {

			}
		} else {

			try {
				mFragmentTransaction.replace(R.id.content_frame, fragmento);

				mFragmentTransaction.commitAllowingStateLoss();

			} catch (Exception e) {

			}
		}

		// Menu rebuild and flag reset happen even when the commit failed.
		ActivityCompat.invalidateOptionsMenu(this);

		isClosing = false;
	}

	/**
	 * Ayuda Implementa los métodos para dar ayuda al usuario.
	 */

	private int counter = 0;

	/**
	 * Advances the tour: step 0 moves the spotlight to a point 100 px from the right edge, step 1
	 * onto the content frame, step 2 hides it; later clicks match no case.
	 */
	@Override
	public void onClick(View v) {

		switch (counter) {
		case 0:

			DisplayMetrics display = getResources().getDisplayMetrics();

			int x = display.widthPixels - 100;
			int y = 124;

			showcaseView.setTarget(new PointTarget(x, y));
			showcaseView.setContentTitle(getString(R.string.help_title_listabuy2));

			showcaseView.setButtonText(getString(R.string.button_help_continuar));

			break;
		case 1:

			showcaseView.setTarget(new ViewTarget(
					findViewById(R.id.content_frame)));
			showcaseView.setContentTitle(getString(R.string.help_title_listabuy3));
			showcaseView.setButtonText(getString(R.string.button_help_cerrar));

			break;
		case 2:
			showcaseView.hide();

			break;

		}

		counter++;

	}

	/**
	 * Shows the three-step tour once, on API level Honeycomb or later, when the first-run flag is
	 * still true and the drawer is closed. Both flags are written false as soon as the view is
	 * built, so leaving mid-tour never shows it again; if building fails the exception is ignored
	 * and showcaseView stays null, which the callers check.
	 */
	@SuppressLint("NewApi")
	private void sacarAyuda() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Initialize SharedPreferences
			SharedPreferences mPrefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			// Se muestra la ayuda solo la primera vez
			boolean isFirstStart = mPrefs.getBoolean(
                    getString(R.string.first_run_listabuy), true);

            if(isFirstStart && !mDrawerOpen) {

                try {
                    RelativeLayout.LayoutParams lps2 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Set margins to the top, left, bottom, and right

                    lps2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lps2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lps2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					float scale = getResources().getDisplayMetrics().density;
					// Turns a 12 dp margin into pixels; at density 2.0 this gives 24 px for the
					// left, top and right margins.
					int dpAsPixels = Float.valueOf(12*scale).intValue();

					lps2.setMargins(dpAsPixels, dpAsPixels, dpAsPixels, 180);

                    int x = 100;
                    int y = 124;

                    showcaseView = new ShowcaseView.Builder(this, true)
                            .setTarget(new PointTarget(x, y))
                            .setContentTitle(R.string.help_title_listabuy1)
                            .setOnClickListener(this)
                            .setStyle(R.style.CustomShowcaseTheme)
                            .build();

                    showcaseView.setButtonPosition(lps2);
                    showcaseView.setButtonText(getString(R.string.button_help_continuar));

                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putBoolean(
                            getString(R.string.first_run_listabuy), false);
                    editor.putBoolean(getString(R.string.pref_help_key), false);
                    editor.apply();
                } catch (Exception e) {
                    // No hacer nada
                }
            }
		}
	}
}
