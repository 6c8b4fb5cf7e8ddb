/*
 * Hosts an article editing screen that can temporarily swap in a family picker. It starts with
 * ArticuloEditFragment in content_frame; addFamilia(1, …) replaces it with FamiliasListFragment,
 * and addFamilia(2, family) hands the chosen family back to the same editor instance through its
 * arguments and shows it again. mPaso tracks which step is showing, so Back and the home button
 * either close the activity or return from the picker to the editor.
 */
package es.valvavex.mylistacloud.ui;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.MLCActivity;

public class ArticuloEditActivity extends MLCActivity {

    /**
     * Article id read from the launching Intent under the key given by R.string.id and passed on
     * to the editor.
     */
    private String mId;
    private ArticuloEditFragment mArticuloEditFragment;
    private FamiliasListFragment mFamiliasListFragment;
    /**
     * Current step: 0 on start, 1 while the family list shows, 2 after a family was chosen; only 1
     * changes how Back behaves.
     */
    private int mPaso;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articuloedit);
        getSupportActionBar().setTitle(R.string.drawer_menu_2);

        // On recreation the fragment manager restores the editor, which is taken back; mId stays
        // null and mPaso returns to 0.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            mId =  getIntent().getStringExtra(getString(R.string.id));
            arguments.putString(getString(R.string.id), mId);
            mArticuloEditFragment = new ArticuloEditFragment();
            mArticuloEditFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mArticuloEditFragment).commit();
        } else if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ArticuloEditFragment) {
            mArticuloEditFragment = (ArticuloEditFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // The action bar's up arrow behaves exactly like the Back key.
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onBackPressed() {
        // Any step other than 1, including 2 once a family was picked, ends the activity with a
        // slide-out animation.
        if (mPaso != 1) {
            finish();
            overridePendingTransition(R.anim.no_anim_show, R.anim.slide_left_away);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.no_anim_show, R.anim.slide_left_away);
            try {
                // Reuses the retained editor instance so its state carries over from before the
                // family list; commitAllowingStateLoss lets this run even after
                // onSaveInstanceState.
                transaction.replace(R.id.content_frame, mArticuloEditFragment);
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {}
            // Rebuilds the options menu so it matches the fragment now shown.
            ActivityCompat.invalidateOptionsMenu(ArticuloEditActivity.this);
            mPaso = 0;
        }

    }

    @Override
    public void onItemSelected(int tipo, String id) {

    }


    /**
     * paso selects the step: 1 opens the family list, 2 returns to the editor with mFamilia; any
     * other value only records the step and shows nothing new. mPaso is set first, so
     * onBackPressed sees the new step.
     */
    public void addFamilia(int paso, String mFamilia) {
        mPaso = paso;
        switch (mPaso) {
            case 1:
                mFamiliasListFragment = new FamiliasListFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_right, R.anim.no_anim);
                try {
                    transaction.replace(R.id.content_frame, mFamiliasListFragment);
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {}
                ActivityCompat.invalidateOptionsMenu(ArticuloEditActivity.this);
                break;
            case 2:
                Bundle arguments = new Bundle();
                arguments.putString(getString(R.string.id2), mFamilia);
                // The new bundle holds only the family under R.string.id2, not the article id that
                // onCreate put in the editor's arguments.
                mArticuloEditFragment.setArguments(arguments);
                fm = getSupportFragmentManager();
                transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.no_anim_show, R.anim.slide_left_away);
                try {
                    transaction.replace(R.id.content_frame, mArticuloEditFragment);
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {}
                ActivityCompat.invalidateOptionsMenu(ArticuloEditActivity.this);
                break;
        }
    }
}
