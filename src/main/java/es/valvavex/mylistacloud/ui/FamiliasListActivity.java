/*
 * Hosts the family list and, once a family is picked, its edit view, either beside the list or in
 * a separate screen. onCreate adds FamiliasListFragment to content_frame only once and passes on
 * the id extra it was started with. After a recreation it reads the saved type and id back and,
 * with a detail pane, calls onItemSelected again, so the detail pane is rebuilt. onItemSelected
 * stores the last choice in mTipo and mListPosition, and onSaveInstanceState writes both out, so the two methods share
 * that state across rotations.
 */
package es.valvavex.mylistacloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.MLCDrawerActivity;

/**
 * Esta actividad puede verse en cualquier dispositivo.
 *  - Muestra la lista de familias (FamiliasListFragment) en @id/content_frame
 *  - Si existe @id/item_detail_container se muestra en el el detalle (FamiliaEditFragment),
 *    si no, el detalle se abre en FamiliaEditActivity
 */
public class FamiliasListActivity extends MLCDrawerActivity {

    /**
     * Detail fragment last placed in item_detail_container; a new one replaces it on every opening
     * selection.
     */
    private FamiliaEditFragment familiaEditFragment;
    /**
     * Id of the last selected item, kept as a string; "0" means no family, so onItemSelected opens
     * no detail for it.
     */
    private String mListPosition = "0";
    /**
     * Type of the last selection; only type 0 opens a family detail.
     */
    private int mTipo = 0;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_familiaslist);

        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.drawer_menu_5);

        // Solo en la primera creacion se añade el fragment de la lista
        if (savedInstanceState == null){
            Bundle arguments = new Bundle();
            arguments.putString(getString(R.string.id), getIntent().getStringExtra(getString(R.string.id)));
            FamiliasListFragment fragment = new FamiliasListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }

        // Se actualiza el panel de detalle si la posicion cambia por rotacion por ejemplo.
        if (savedInstanceState != null){
            mListPosition = savedInstanceState.getString(getString(R.string.id_seleccion_lista));
            mTipo = savedInstanceState.getInt(getString(R.string.id_seleccion_tipo));
            if (findViewById(R.id.item_detail_container) != null) {
                onItemSelected(mTipo, mListPosition);
            }
        }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Se guarda el ID de la lista seleccionada para cargarla luego en onCreate
        if (mListPosition == null){
            // A null id is saved as "0", so the value restored in onCreate is always a string that
            // the compareTo in onItemSelected can use.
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

    /**
     * The drawer toggle sees each item first. The home item goes back and still falls through to
     * the superclass, while settings opens PreferencesActivity with a slide-in transition and
     * returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...
        Intent mIntent;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_settings:
                mIntent = new Intent(this, PreferencesActivity.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_right, R.anim.no_anim);
                return false;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemSelected(int tipo, String id) {
        // Si existe el contenedor de detalle se muestra el fragment en el;
        // si no, se invoca una nueva actividad

        mListPosition = id;
        mTipo = tipo;

        // For example, tipo 0 with id "12" shows family 12, while id "0" or any other tipo only
        // updates the saved selection.
        if (tipo == 0 && id.compareTo("0")!=0){

            // The presence of this container in the current layout decides between showing the
            // detail in place and starting FamiliaEditActivity.
            if (findViewById(R.id.item_detail_container) != null) {
                Bundle arguments = new Bundle();
                arguments.putString(getString(R.string.id), id);
                familiaEditFragment = new FamiliaEditFragment();
                familiaEditFragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.slide_right, R.anim.no_anim).replace(R.id.item_detail_container, familiaEditFragment).commit();
            } else {
                startActivity(
                        new Intent(this, FamiliaEditActivity.class).putExtra(
                                getString(R.string.id), id));
                overridePendingTransition(R.anim.slide_right, R.anim.no_anim);
            }

        }
    }
}
