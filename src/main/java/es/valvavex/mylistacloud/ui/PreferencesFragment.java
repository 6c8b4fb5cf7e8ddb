/*
 * Settings screen: two switches are stored as booleans in the default SharedPreferences, and other
 * buttons show licenses, the changelog and the app's store page, start the background service, or
 * log out. inicializa runs on every resume and on every repaint event. It rebinds all views and
 * listeners, loads the switch values with cargarPreferencias, then calls updateButton, which
 * redraws the switches and writes them back through grabarDatos. Turning the help switch on or off
 * also sets four first_run flags to match. Logout signs out, stops the service, rebuilds every
 * table empty, resets the stored preferences and closes the activity.
 */
package es.valvavex.mylistacloud.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import es.valvavex.mylistacloud.DataBase;
import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.DaoMaster;
import es.valvavex.mylistacloud.eventbus.MiListaEvent;
import es.valvavex.mylistacloud.gcm.FirebaseBackgroundService;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.ui.base.MLCFragment;
import es.valvavex.mylistacloud.ui.dialog.ChangeLogDialog;
import es.valvavex.mylistacloud.utils.PrefUtils;

/**
 * Fragment para las preferencias de la aplicación.
 */

public class PreferencesFragment extends MLCFragment {

    /**
     * Set in inicializa; updateButton draws the on/off image on it, so inicializa must run before
     * any toggle.
     */
    private Button mSettingsRow1;
    /**
     * Ends up pointing at settings_row_3, the help switch, once inicializa finishes.
     */
    private Button mSettingsRow2;
    /**
     * Mirrors the value stored under pref_cloud_backup_key.
     */
    private boolean isPressedButton1;
    /**
     * Mirrors the value stored under pref_help_key.
     */
    private boolean isPressedButton2;
    /**
     * Set only in cargarPreferencias; grabarDatos uses it, so loading must come before saving.
     */
    private SharedPreferences mPrefs;

    @Override
    public View onCreateView(LayoutInflater linf, ViewGroup viewGroup, Bundle savedInstanceState) {
        return linf.inflate(R.layout.fragment_preferences, viewGroup, false);
    }

    @Override
    public void onResume() {
        // super.onResume runs first; inicializa needs getView, which exists once onCreateView has
        // returned.
        super.onResume();

        //Inicializamos
        inicializa();
    }

    @Override
    public void rePaint(MiListaEvent event) {
        //Refresco el fragment
        inicializa();
    }

    /**
     * Inicializa los controles
     */

    private void inicializa () {

        TextView mSettingsHeader1 = (TextView) getView().findViewById(R.id.settings_header_1);
        mSettingsRow1 = (Button) getView().findViewById(R.id.settings_row_1);

        //Establezco la letra
        Typeface mLetra = ((MLCActivity) getActivity()).getCustomTextTypeface(0);
        Typeface mLetraBold = ((MLCActivity) getActivity()).getCustomTextTypeface(1);

        mSettingsHeader1.setTypeface(mLetraBold);
        mSettingsRow1.setTypeface(mLetra);

        //Accciones
        mSettingsRow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                // Cambio el valor del interruptor
                isPressedButton1 = !isPressedButton1;

                // Cambio el estado
                updateButton();
            }
        });

        // This button starts FirebaseBackgroundService on each click. It keeps that listener after
        // the field is pointed at another button further down.
        mSettingsRow2 = (Button) getView().findViewById(R.id.settings_row_2);
        mSettingsRow2.setTypeface(mLetra);
        mSettingsRow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startService(new Intent(getActivity(), FirebaseBackgroundService.class));
            }
        });

        TextView mSettingsHeader3 = (TextView) getView().findViewById(R.id.settings_header_3);
        TextView mSettingsHeader4 = (TextView) getView().findViewById(R.id.settings_header_4);
        // The variable numbers differ from the layout ids: row3 is settings_row_5 (licenses), row4
        // is settings_row_4 (changelog), row5 is settings_row_6 (store page) and row6 is
        // settings_row_7 (logout).
        final Button mSettingsRow3 = (Button) getView().findViewById(R.id.settings_row_5);
        final Button mSettingsRow4 = (Button) getView().findViewById(R.id.settings_row_4);
        final Button mSettingsRow5 = (Button) getView().findViewById(R.id.settings_row_6);
        final Button mSettingsRow6 = (Button) getView().findViewById(R.id.settings_row_7);

        //Licencias de Software utilizados
        mSettingsRow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Notices notices = new Notices();
                notices.addNotice(new Notice("ShowcaseView", "https://github.com/amlcurran/Showcaseview", "Copyright Alex Curran (R) 2012", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Picasso", "https://square.github.io/picasso/", "Copyright Square, Inc. (R) 2013", new ApacheSoftwareLicense20()));

                // setIncludeOwnLicense(true) adds the dialog library's own notice to the two
                // listed here.
                new LicensesDialog.Builder(getActivity()).setNotices(notices).setIncludeOwnLicense(true).build().showAppCompat();
            }
        });

        //Ver changelog
        mSettingsRow4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeLogDialog mChangelogDialog = new ChangeLogDialog(getActivity());
                mChangelogDialog.show();
            }
        });

        //Cerrar sesión
        mSettingsRow6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAuth auth = FirebaseAuth.getInstance();
                // The order is sign out, stop the service, rebuild the database, reset
                // preferences, then finish the activity.
                auth.signOut();


                //Dejo de prestar servicio FireBase
                getActivity().stopService(new Intent(getContext(), FirebaseBackgroundService.class));

                //Drop all the database
                DataBase mDatabase = DataBase.getInstance();
                // Both calls pass true, so dropping tables that are missing or creating tables
                // that exist raises no error. The result is an empty schema.
                DaoMaster.dropAllTables(mDatabase.getSQLiteDatabase(), true);
                DaoMaster.createAllTables(mDatabase.getSQLiteDatabase(), true);

                //Quitar preferencias
                PrefUtils.setFirstAccess(getContext(), true);
                PrefUtils.setGCMId(getContext(), "");
                PrefUtils.setLogged(getContext(), false);
                PrefUtils.setProfileId(getContext(), "");
                // An update date of 0 is what ProfileEditActivity treats as a first access on the
                // next start.
                PrefUtils.setUpdateDate(getContext(), 0L);
                PrefUtils.setDownloadLanguaje(getContext(), "");

                getActivity().finish();
            }
        });


        mSettingsHeader3.setTypeface(mLetraBold);
        mSettingsHeader4.setTypeface(mLetraBold);

        mSettingsRow3.setTypeface(mLetra);
        mSettingsRow4.setTypeface(mLetra);
        mSettingsRow5.setTypeface(mLetra);
        mSettingsRow6.setTypeface(mLetra);

        mSettingsRow5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.valvavex.mylistacloud")));
            }
        });

        TextView mSettingsHeader2 = (TextView) getView().findViewById(R.id.settings_header_2);
        // The field is reassigned here, so from now on updateButton draws the help switch on
        // settings_row_3.
        mSettingsRow2 = (Button) getView().findViewById(R.id.settings_row_3);

        mSettingsHeader2.setTypeface(mLetraBold);
        mSettingsRow2.setTypeface(mLetra);
        mSettingsRow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                // Cambio el valor del interruptor
                isPressedButton2 = !isPressedButton2;

                // Cambio el estado
                updateButton();
            }
        });

        //Cargo las preferencias
        cargarPreferencias();
        // updateButton also calls grabarDatos, so showing the screen for the first time writes the
        // default true values to storage.
        updateButton();

    }

    /**
     * Each switch gets the on or off image as its right-hand drawable. Every redraw also saves, so
     * the stored values always match what is shown.
     */
    private void updateButton () {

        if (isPressedButton1) {
            mSettingsRow1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on1, 0);
        } else {
            mSettingsRow1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off1, 0);
        }

        if (isPressedButton2) {
            mSettingsRow2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on1, 0);
        } else {
            mSettingsRow2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off1, 0);
        }

        //Grabo las preferencias
        grabarDatos();

    }


    /**
     * Carga las preferencias
     */
    private void cargarPreferencias() {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Both switches default to true when no value is stored yet.
        isPressedButton1 = mPrefs.getBoolean(getString(R.string.pref_cloud_backup_key), true);
        isPressedButton2 = mPrefs.getBoolean(getString(R.string.pref_help_key), true);

    }

    /**
     * Graba preferencias
     */
    public void grabarDatos () {

        // Requires mPrefs, which cargarPreferencias sets, so this fails if called before
        // inicializa has run.
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(getString(R.string.pref_cloud_backup_key), isPressedButton1);
        editor.putBoolean(getString(R.string.pref_help_key), isPressedButton2);

        //Ayudas
        if (isPressedButton2) {
            editor.putBoolean(getString(R.string.first_run_listabuy), true);
            editor.putBoolean(getString(R.string.first_run_articulosedit), true);
            editor.putBoolean(getString(R.string.first_run_editlista), true);
            editor.putBoolean(getString(R.string.first_run_articulosbuy), true);
        } else {
            editor.putBoolean(getString(R.string.first_run_listabuy), false);
            editor.putBoolean(getString(R.string.first_run_articulosedit), false);
            editor.putBoolean(getString(R.string.first_run_editlista), false);
            editor.putBoolean(getString(R.string.first_run_articulosbuy), false);
        }

        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();

    }

}
