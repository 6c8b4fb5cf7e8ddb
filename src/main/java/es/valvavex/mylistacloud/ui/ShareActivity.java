/*
 * Hosts two share screens in content_frame and swaps ShareFragment and ShareFragment2 through
 * goToNextActivity. ventanaActiva records which screen is shown and drives both the options menu
 * and back navigation. A fresh start shows screen 1 with the list id from the launching intent.
 * The share action sends a plain-text invitation through the system chooser.
 */
package es.valvavex.mylistacloud.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.MLCActivity;

public class ShareActivity extends MLCActivity {

    public static final int VENTANA_SHARE1 = 1;
    public static final int VENTANA_SHARE2 = 2;

    private ShareFragment mShareFragment;
    private ShareFragment2 mShareFragment2;
    /**
     * Starts at 0, which matches no screen, until onCreate or goToNextActivity sets it.
     */
    private int ventanaActiva = 0;
    /**
     * List id from the launching intent, passed to both fragments under the R.string.id key.
     */
    private String mListaId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        //Titulo Principal
        getSupportActionBar().setTitle(R.string.menu_compartir_lista);

        //ShareFragment Info
        if (findViewById(R.id.item_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts.
            // If this view is present, then the
            // activity should be in two-pane mode.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // When the two-pane container exists in landscape, the activity closes itself;
                // return skips adding the fragment.
                finish();
                return;
            }
        }

        //savedInstanceState is non-null when there is fragment state saved from previous configurations of this activity
        //    (e.g. when rotating the screen from portrait to landscape). In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {

            ventanaActiva = VENTANA_SHARE1;

            Bundle arguments = new Bundle();
            mListaId = getIntent().getStringExtra(getString(R.string.id));
            arguments.putString(getString(R.string.id), mListaId);
            mShareFragment = new ShareFragment();
            mShareFragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mShareFragment).commit();
        } else {
            ventanaActiva = savedInstanceState.getInt(ListasBuyActivity.VENTANA_ACTIVA);
            mListaId = getIntent().getStringExtra(getString(R.string.id));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ListasBuyActivity.VENTANA_ACTIVA, ventanaActiva);
    }

    public void update() {
        // Delegates to the first screen; this needs mShareFragment to have been created.
        mShareFragment.inicializa();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Only screen 1 has a menu; goToNextActivity invalidates the menu so this method runs
        // again after each switch.
        if (ventanaActiva == VENTANA_SHARE1) {
            inflater.inflate(R.menu.menu_share, menu);
        } else if (ventanaActiva == VENTANA_SHARE2) {
            //Sin Menu
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {


            case android.R.id.home://BackPresed
                // The up arrow goes through onBackPressed, so on screen 2 it returns to screen 1
                // instead of finishing.
                onBackPressed();
                break;


            case R.id.action_share:

                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    // The subject is filled with the profile's display name. Any exception while
                    // building or starting the intent is swallowed, so the click then does
                    // nothing.
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject, getProfile().getDnombre()));
                    i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
                    startActivity(Intent.createChooser(i, getString(R.string.app_name)));
                } catch(Exception e) {
                }
                break;


            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }





    @Override
    public void onBackPressed() {
        // Back from screen 2 returns to screen 1, and only screen 1 finishes the activity; when
        // ventanaActiva is 0, back does nothing.
        if (ventanaActiva == VENTANA_SHARE1) {
            super.onBackPressed();
        } else if (ventanaActiva == VENTANA_SHARE2) {
            goToNextActivity(VENTANA_SHARE1);
        }
    }

    public void goToNextActivity(int ventana) {

        FragmentManager fm;
        FragmentTransaction fTrans;

        switch (ventana) {


            case VENTANA_SHARE1:
                ventanaActiva = VENTANA_SHARE1;
                Bundle arguments2 = new Bundle();
                arguments2.putString(getString(R.string.id), mListaId);
                // Fragments are created lazily and reused on later switches, with fresh arguments
                // each time.
                if (mShareFragment == null) mShareFragment = new ShareFragment();
                mShareFragment.setArguments(arguments2);

                FragmentManager fm2 = getSupportFragmentManager();
                FragmentTransaction fTrans2 = fm2.beginTransaction();
                // Screen 1 appears without animation while the outgoing screen slides left; going
                // to screen 2 reverses this with a slide from the right.
                fTrans2.setCustomAnimations(R.anim.no_anim_show, R.anim.slide_left_away);
                try  {
                    fTrans2.replace(R.id.content_frame, mShareFragment);
                    // commitAllowingStateLoss lets the switch go through even after the state has
                    // been saved, at the risk that it is not restored; any exception is ignored.
                    fTrans2.commitAllowingStateLoss();
                } catch (Exception e) {
                }
                // Forces onCreateOptionsMenu to run again so the menu matches the new
                // ventanaActiva.
                ActivityCompat.invalidateOptionsMenu(this); // onPrepareOptionsMenu
                break;


            case VENTANA_SHARE2:
                ventanaActiva = VENTANA_SHARE2;
                Bundle arguments = new Bundle();
                arguments.putString(getString(R.string.id), mListaId);
                if (mShareFragment2 == null) mShareFragment2 = new ShareFragment2();
                mShareFragment2.setArguments(arguments);

                fm = getSupportFragmentManager();
                fTrans = fm.beginTransaction();
                fTrans.setCustomAnimations(R.anim.slide_right, R.anim.no_anim);
                try  {
                    fTrans.replace(R.id.content_frame, mShareFragment2);
                    fTrans.commitAllowingStateLoss();
                } catch (Exception e) {
                }
                ActivityCompat.invalidateOptionsMenu(this); // onPrepareOptionsMenu
                break;



        }

    }


    @Override
    public void onItemSelected(int tipo, String texto) {
    }


}
