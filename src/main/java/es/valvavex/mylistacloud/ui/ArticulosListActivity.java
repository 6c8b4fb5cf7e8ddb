/*
 * Drawer screen that shows the article list fragment for the id passed in the launching intent and
 * opens the selected entry for editing. onItemSelected records the choice in mListPosition and
 * mTipo, then places an ArticulosEditFragment in the detail pane when the layout has one, or
 * otherwise starts ArticuloEditActivity. Both values are saved with the state and replayed through
 * onItemSelected on recreation, so the open detail comes back.
 */
package es.valvavex.mylistacloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.MLCDrawerActivity;

public class ArticulosListActivity extends MLCDrawerActivity {
    private ArticulosEditFragment articulosEditFragment;
    
    /**
     * Last selected id; "0" means nothing is selected and onItemSelected ignores it.
     */
    private String mListPosition = "0";
    private int mTipo = 0;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articuloslist);

        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.drawer_menu_3);

        // The list fragment is added only on first creation; after recreation the fragment manager
        // restores it itself.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString(getString(R.string.id), 
                    getIntent().getStringExtra(getString(R.string.id)));
            ArticulosListFragment fragment = new ArticulosListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(
                    R.id.content_frame, fragment).commit();
        }

        if (savedInstanceState != null) {
            mListPosition = savedInstanceState
                    .getString(getString(R.string.id_seleccion_lista));
            mTipo = savedInstanceState.getInt(getString(R.string.id_seleccion_tipo));
            // Replays the saved selection so the detail pane is reopened.
            if (findViewById(R.id.item_detail_container) != null) {
                onItemSelected(mTipo, mListPosition);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null id would make onItemSelected throw at compareTo when restored with tipo 0, so "0"
        // is stored instead.
        if (mListPosition == null) {
            mListPosition = "0";
        }
        outState.putInt(getString(R.string.id_seleccion_tipo), mTipo);
        outState.putString(getString(R.string.id_seleccion_lista), mListPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.action_settings:
                // Carga de preferencias
                Intent mIntent = new Intent(ArticulosListActivity.this, PreferencesActivity.class);
                startActivity(mIntent);
                // Returning false after starting the settings screen skips the super call below.
                return false;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onItemSelected(int tipo, String id) {
        mListPosition = id;
        mTipo = tipo;
        
        // In two-pane mode, show the detail view in this activity by
        // adding or replacing the detail fragment using a
        // fragment transaction.
        
        if (tipo == 0 && id.compareTo("0") != 0) {
            
            // The container exists only in the two-pane layout, so its presence picks the pane
            // over a new activity.
            if (findViewById(R.id.item_detail_container) != null) {
                Bundle arguments = new Bundle();
                arguments.putString(getString(R.string.id), id);
                articulosEditFragment = new ArticulosEditFragment();
                articulosEditFragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_right, R.anim.no_anim)
                        .replace(R.id.item_detail_container, articulosEditFragment)
                        .commit();

            } else {
                startActivity(new Intent(this, ArticuloEditActivity.class)
                        .putExtra(getString(R.string.id), id));
                overridePendingTransition(R.anim.slide_right, R.anim.no_anim);
            }
        }
    }
}
