/*
 * Full-screen host for FamiliaEditFragment. It passes the intent's id extra as the fragment
 * argument and closes with a slide-out animation when back is pressed.
 */
package es.valvavex.mylistacloud.ui;

import android.os.Bundle;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.MLCActivity;

public class FamiliaEditActivity extends MLCActivity {

    private FamiliaEditFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_familiaedit);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.drawer_menu_2);

        // Runs only on first creation. On recreation the FragmentManager restores the fragment and
        // mFragment stays null.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString(getString(R.string.id), getIntent().getStringExtra(getString(R.string.id)));
            mFragment = new FamiliaEditFragment();
            mFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.no_anim_show, R.anim.slide_left_away);
    }

    @Override
    public void onItemSelected(int tipo, String id) {
    }

}
