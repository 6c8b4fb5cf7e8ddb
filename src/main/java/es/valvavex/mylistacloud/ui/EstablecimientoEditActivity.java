/*
 * Single-fragment host for editing an establishment. On first creation it forwards the Intent's id
 * extra to a new EstablecimientoEditFragment in content_frame; on recreation the fragment manager
 * restores it. Back closes the screen with a slide-away animation, and onItemSelected does
 * nothing.
 */
package es.valvavex.mylistacloud.ui;

import android.os.Bundle;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.MLCActivity;

public class EstablecimientoEditActivity extends MLCActivity {

    private EstablecimientoEditFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_establecimientoedit);

        getSupportActionBar().setTitle(R.string.newlistas_hint_establecimiento);

        // In case this activity was started with special instructions from an Intent,
        // pass the Intent's extras to the fragment as arguments
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString(getString(R.string.id), getIntent().getStringExtra(getString(R.string.id)));

            mFragment = new EstablecimientoEditFragment();
            mFragment.setArguments(arguments);
            // Add the fragment to the 'content_frame' container
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, mFragment).commit();
        }
    }

    @Override
    public void onItemSelected(int tipo, String id) {
    }

    @Override
    public void onBackPressed() {
        finish();
        // The transition must be set right after finish to replace the default exit animation.
        overridePendingTransition(R.anim.no_anim_show, R.anim.slide_left_away);
    }

}
