/*
 * Hosts PreferencesFragment in content_frame, inside the drawer activity's layout, and titles the
 * screen. The fragment is added only on first creation, because on recreation the fragment manager
 * restores it. Menu items go first to the drawer toggle, and the home item acts like Back.
 */
package es.valvavex.mylistacloud.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.MLCDrawerActivity;

/**
 * Actividad para las preferencias de la aplicación.
 */

public class PreferencesActivity extends MLCDrawerActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preferences);

        getSupportActionBar().setTitle(R.string.drawer_menu_3);



        // On recreation the fragment manager restores the existing fragment, so replacing it again
        // would make a second copy.
        if (savedInstanceState == null) {

            //Instanciar
            PreferencesFragment mPreferencesFragment = new PreferencesFragment ();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Se ignoran los fallos de la transacción
            try {
                fragmentTransaction.replace(R.id.content_frame, mPreferencesFragment);
                fragmentTransaction.commit();
            } catch (Exception e) {
            }



        }

    }

    /**
     * No selection events are handled on this screen.
     */
    @Override
    public void onItemSelected(int position, String id) {


    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        boolean optionSelected = false;

        //Navigation drawer click
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            optionSelected = true;
        } else {

            //Resto de opciones
            switch (item.getItemId()) {

                case android.R.id.home:
                    // Esto tiene como objeto imitar el botón Atrás del dispositivo.
                    onBackPressed();
                    break;

            }

            // After the home item triggers onBackPressed, the result returned still comes from the
            // superclass.
            optionSelected = super.onOptionsItemSelected(item);
        }
        return optionSelected;
    }



}
