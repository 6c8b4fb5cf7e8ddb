/*
 * Hosts the list editing screen in the drawer activity and swaps one content_frame container
 * between the list edit form and the establishment picker. ventanaActiva records which of the two
 * is showing, and the options menu, back handling and addEstablecimiento all branch on it. After
 * onCreate, only goToNextActivity changes it. The edit form calls addEstablecimiento with its
 * typed title to open the picker, and the title is parked in mNombreTempLista. A call with
 * VENTANA_ESTABLECIMIENTOSLIST stores the chosen id and rebuilds the edit form with both values as
 * arguments. Accepting saves through the fragment and moves on to article editing.
 */
package es.valvavex.mylistacloud.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.MLCDrawerActivity;
import es.valvavex.mylistacloud.utils.KeyboardUtils;

public class EditListaActivity extends MLCDrawerActivity {

    /**
     * Non-null only after sacarAyuda has built the help overlay. Menu actions, back presses and
     * onPause all hide it.
     */
    private ShowcaseView showcaseView;
    private Handler mHandler;

    private EditListaFragment mEditListaFragment;
    private EstablecimientosListFragment mEstablecimientosListFragment;
    /**
     * These window codes double as the tipo values of addEstablecimiento, so EditListaFragment's
     * call with 1 means VENTANA_EDITLISTA.
     */
    private final int VENTANA_EDITLISTA = 1;
    private final int VENTANA_ESTABLECIMIENTOSLIST = 2;
    private int ventanaActiva = 0;
    /**
     * Id of the last establishment chosen in the picker, or empty if none was chosen.
     * goToNextActivity passes it under R.string.id2 every time it rebuilds the edit form.
     */
    private String mEstablecimientoId = "";
    /**
     * "0" means no title is waiting. goToNextActivity hands a waiting title to the form once, then
     * resets it to "0".
     */
    private String mNombreTempLista = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editlista);

        getSupportActionBar().setTitle(R.string.drawer_menu_2);

        // In case this activity was started with special instructions from an Intent,
        // pass the Intent's extras to the fragment as arguments
        if (savedInstanceState == null) {
            // Runs only on first creation. The Intent's id extra, null for a new list, is
            // forwarded under the same key; on recreation the fragment manager restores the
            // fragment, so none is added here.
            ventanaActiva = VENTANA_EDITLISTA;
            Bundle arguments = new Bundle();
            arguments.putString(getString(R.string.id), getIntent().getStringExtra(getString(R.string.id)));
            mEditListaFragment = new EditListaFragment();
            mEditListaFragment.setArguments(arguments);
            // Add the fragment to the 'content_frame' container
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, mEditListaFragment).commit();
        } else {
            ventanaActiva = savedInstanceState.getInt(ListasBuyActivity.VENTANA_ACTIVA);
            if (ventanaActiva == VENTANA_EDITLISTA) {
                mEditListaFragment = (EditListaFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
        }
        // Runs on every creation; sacarAyuda's own preference check decides whether the overlay
        // appears.
        sacarAyuda();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ListasBuyActivity.VENTANA_ACTIVA, ventanaActiva);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The accept button exists only on the edit form. goToNextActivity invalidates the menu,
        // so this check runs again after each swap.
        if (ventanaActiva == VENTANA_EDITLISTA) {
            inflater.inflate(R.menu.menu_accept, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action buttons
        if (showcaseView != null) {
            showcaseView.hide();
        }
        // Pass the event to ActionBarDrawerToggle, if it returns true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_accept:
                // grabarDatos returns false when the title is blank, and then nothing changes. On
                // success, sIdentificador holds the saved list's id, newly generated for a new
                // list, and onItemSelected opens the article editor with it.
                if (mEditListaFragment.grabarDatos()) {
                    onItemSelected(0, mEditListaFragment.sIdentificador);
                }
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (showcaseView != null) {
            showcaseView.hide();
        }
        // In the picker, back returns to the edit form instead of leaving the activity.
        // mEstablecimientoId keeps whatever value it had.
        if (ventanaActiva == VENTANA_EDITLISTA) {
            super.onBackPressed();
        } else {
            goToNextActivity(VENTANA_EDITLISTA);
        }
    }

    @Override
    public void onItemSelected(int tipo, String id) {
        // tipo=0 -> Articulo
        if (tipo == 0) {
            // Only tipo 0 with a non-empty id is acted on; every other call is ignored.
            if (id.compareTo("") != 0) {
                startActivity(new Intent(this, ArticulosEditActivity.class)
                        .putExtra(getString(R.string.id), id));
                overridePendingTransition(R.anim.slide_right, R.anim.no_anim);
                // finish drops this screen from the back stack, so back from the article editor
                // does not return to it.
                finish();
            }
        }
    }

    /**
     * Moves between the two windows. The code is the window the call comes from: VENTANA_EDITLISTA
     * stores the title and opens the picker, and VENTANA_ESTABLECIMIENTOSLIST stores the picked id
     * and reopens the form. Other codes do nothing.
     */
    public void addEstablecimiento(int tipo, String establecimiento) {
        switch (tipo) {
            case VENTANA_EDITLISTA:
                // A null title leaves any earlier waiting title in place.
                if (establecimiento != null) {
                    mNombreTempLista = establecimiento;
                }
                goToNextActivity(VENTANA_ESTABLECIMIENTOSLIST);
                break;
            case VENTANA_ESTABLECIMIENTOSLIST:
                mEstablecimientoId = establecimiento;
                goToNextActivity(VENTANA_EDITLISTA);
                break;

        }

    }

    /**
     * Makes the given window active, swaps its fragment into content_frame and rebuilds the
     * options menu. Each fragment instance is created once and then reused.
     */
    private void goToNextActivity(int ventanaNext) {
        switch (ventanaNext) {
            case (VENTANA_EDITLISTA):
                ventanaActiva = VENTANA_EDITLISTA;
                // Create and show the list edit fragment
                Bundle arguments2 = new Bundle();
                // The id2 argument is always present, empty when no establishment was picked, and
                // the fragment treats empty as no choice.
                arguments2.putString(getString(R.string.id2), mEstablecimientoId);
                if (mEditListaFragment == null) {
                    mEditListaFragment = new EditListaFragment();
                }
                // Example: the user types "Compra" and taps the button, so mNombreTempLista
                // becomes "Compra". After a store is picked, this branch sends "Compra" and resets
                // the value to "0", so a later return does not resend it.
                if (mNombreTempLista.compareTo("0") != 0) {
                    arguments2.putString("NOMBRETEMPORAL_LISTA", mNombreTempLista);
                    mNombreTempLista = "0";
                }
                mEditListaFragment.setArguments(arguments2);

                FragmentManager fm2 = getSupportFragmentManager();
                FragmentTransaction fTrans2 = fm2.beginTransaction();
                fTrans2.setCustomAnimations(R.anim.no_anim_show, R.anim.slide_left_away);
                try {
                    fTrans2.replace(R.id.content_frame, mEditListaFragment);
                    // commitAllowingStateLoss lets the swap go ahead after state has been saved.
                    // Any exception is swallowed, and ventanaActiva has already been changed by
                    // then.
                    fTrans2.commitAllowingStateLoss();
                } catch (Exception e) {

                }
                // Rebuilds the menu so onCreateOptionsMenu adds or drops the accept button for the
                // new window.
                ActivityCompat.invalidateOptionsMenu(this);
                break;
            case(VENTANA_ESTABLECIMIENTOSLIST):
                ventanaActiva = VENTANA_ESTABLECIMIENTOSLIST;
                if (mEstablecimientosListFragment == null) {
                    mEstablecimientosListFragment = new EstablecimientosListFragment();
                }
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fTrans = fm.beginTransaction();
                // The picker slides in from the right; the form reappears with the opposite pair,
                // sliding the picker away.
                fTrans.setCustomAnimations(R.anim.slide_right, R.anim.no_anim);
                try {
                    fTrans.replace(R.id.content_frame, mEstablecimientosListFragment);
                    fTrans.commitAllowingStateLoss();
                } catch (Exception e) {

                }
                ActivityCompat.invalidateOptionsMenu(this);
                break;
        }
    }

    @Override
    protected void onPause() {
        if (showcaseView != null) {
            showcaseView.hide();
        }
        super.onPause();
    }

    /**
     * Shows the help overlay once. It needs API 11 or higher, the first_run_editlista preference
     * still true (it defaults to true), and a closed drawer.
     */
    private void sacarAyuda() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            if (mPrefs.getBoolean(getString(R.string.first_run_editlista), true) && !mDrawerOpen) {
            try {
                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Converts 12 dp to pixels; at density 2.0 this gives 24 px. The bottom margin of
                // 180 is in raw pixels.
                int margin = ((Float) (12 * getResources().getDisplayMetrics().density)).intValue();
                lps.setMargins(margin, margin, margin, 180);

                DisplayMetrics display = getResources().getDisplayMetrics();
                // The target point is measured from the right edge. On a 1080 px wide screen, x is
                // 980 and y is always 124 px.
                int x =  display.widthPixels - 100;
                int y = 114 + 10;
                showcaseView = new ShowcaseView.Builder(this, true)
                        .setTarget(new PointTarget(x, y))
                        .setContentTitle(R.string.help_title_editlista)
                        .setStyle(R.style.CustomShowcaseTheme)
                        .build();
                showcaseView.setButtonPosition(lps);
                showcaseView.setButtonText(getString(R.string.button_help_cerrar));

                SharedPreferences.Editor editor = mPrefs.edit();
                // Both flags are cleared before the overlay is used, so it is not shown again even
                // if the user never closes it.
                editor.putBoolean(getString(R.string.first_run_editlista), false);
                editor.putBoolean(getString(R.string.pref_help_key), false);
                editor.commit();

                mHandler = new Handler();
                // Hides the soft keyboard after 500 ms if it is showing. This runs after the 150
                // ms call in the edit fragment's inicializa that raises it, and errors are
                // ignored.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (KeyboardUtils.isKeyboardShowed(getCurrentFocus())) {
                                KeyboardUtils.hideKeyboard(getCurrentFocus());
                            }
                        } catch (Exception e) {

                        }
                    }
                }, 500L);
            } catch (Exception e) {

            }
            }
        }
    }

}
