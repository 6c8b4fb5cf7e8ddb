package es.valvavex.mylistacloud.ui;

import android.os.Bundle;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.MLCActivity;
import es.valvavex.mylistacloud.utils.PrefUtils;

/**
 * Actividad para editar tu perfil
 */

public class ProfileEditActivity extends MLCActivity {

    private ProfileEditFragment mFragment;
    /**
     * Public so that other classes can read it. When true, the back button does nothing.
     */
    public Boolean ibPrimeraVez = false;

    @Override
    protected void onCreate(final Bundle savedState) {

        super.onCreate(savedState);

        setContentView(R.layout.activity_profileedit);

        if (savedState == null) {

            //Paso el id del perfil al fragment
            Bundle mArgs = new Bundle();

            // The profile id is passed through the intent under the R.string.id key and handed on
            // to the fragment under the same key.
            String sId = this.getIntent().getStringExtra(this.getString(R.string.id));

            mArgs.putString(this.getString(R.string.id), sId);

            //Instanciar el fragment de edición del perfil
            mFragment = new ProfileEditFragment();
            mFragment.setArguments(mArgs);

            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mFragment).commit();

        } else {
            // The fragment reference is restored from the key written in onSaveInstanceState. Both
            // places must use the same name.
            mFragment = (ProfileEditFragment) getSupportFragmentManager().getFragment(savedState, "mProfileEditFragment");
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        showActionBar();

        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.drawer_menu_2);

        //Compruebo si es la primera vez que accedo a la aplicación
        // An update date of 0 means the initial load has never run, so this is the first access.
        long lFecha = PrefUtils.getUpdateDate(this);
        if (lFecha == 0L) {
            ibPrimeraVez = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "mProfileEditFragment", mFragment);
    }

    @Override
    public void onBackPressed() {
        // Back is blocked on first access, so the profile has to be completed before leaving.
        if (!ibPrimeraVez) {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemSelected(int position, String id) {

    }

}
