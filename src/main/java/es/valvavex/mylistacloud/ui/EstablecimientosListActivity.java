/*
 * Hosts the establecimientos list in the drawer layout and opens an editor for the chosen entry.
 * onItemSelected records the selection. When the layout has item_detail_container, it replaces
 * that pane with an EstablecimientoEditFragment; otherwise it starts EstablecimientoEditActivity.
 * The selection type and id are saved across recreation and, with a detail pane, replayed through
 * onItemSelected, so the detail view comes back.
 */
package es.valvavex.mylistacloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.MLCDrawerActivity;

public class EstablecimientosListActivity extends MLCDrawerActivity {

	private String mListPosition = "0";
	private int mTipo = 0;
    private EstablecimientoEditFragment establecimientoEditFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_establecimientoslist);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(R.string.drawer_menu_4);

		// On a fresh start, the list fragment is added with the id extra from the launching
		// intent. After recreation the FragmentManager restores it, so adding it again would stack
		// a second copy.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
	        arguments.putString(getString(R.string.id),getIntent().getStringExtra(getString(R.string.id)));
			EstablecimientosListFragment fragment = new EstablecimientosListFragment();
	        fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		}

		if (savedInstanceState != null){
	        mListPosition = savedInstanceState.getString(getString(R.string.id_seleccion_lista));
	        mTipo = savedInstanceState.getInt(getString(R.string.id_seleccion_tipo));
	        // Replays the saved selection into the detail pane. With the default "0", nothing is opened.
	        if (findViewById(R.id.item_detail_container) != null)
	        	onItemSelected(mTipo,mListPosition);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Obligamos a que se asigne la lista que se vea por panntalla completa
		// en caso de NULL para que siempre haya una vista detalle
		if (mListPosition == null)
			mListPosition = "0";
		outState.putInt(getString(R.string.id_seleccion_tipo), mTipo);
		outState.putString(getString(R.string.id_seleccion_lista), mListPosition);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_settings,menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
	    // true, then it has handled the app icon touch event
	    if (mDrawerToggle.onOptionsItemSelected(item)) {
	      return true;
	    }
	    // Handle your other action bar items...
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // Execution continues to super after going back, so the framework still sees the home
	        // item.
	        onBackPressed();
	        break;
	    case R.id.action_settings:
	        Intent mIntent = new Intent(this, PreferencesActivity.class);
	        startActivity(mIntent);
	        // Returns false after starting the preferences screen, which reports the item as not
	        // consumed.
	        return false;
	    }
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// Removes any dialog fragment left under this tag before the activity resumes.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("ArticulosFragmentDialog");
		if (prev != null) {
			getSupportFragmentManager().beginTransaction().remove(prev).commit();
		}
		super.onResume();
	}

	@Override
	public void onItemSelected(int tipo, String id) {
		// id is dereferenced just below, so it must not be null. onSaveInstanceState stores "0" in
		// place of null, so a replayed selection always has a value, and only type 0 with an id
		// other than "0" opens an editor.
		mListPosition = id;
		mTipo = tipo;
		// Si estamos seleccionando un item de la lista de listas
		if (tipo == 0 && id.compareTo("0") != 0) {
			// Si estamos en el modo bitwpane
			if (findViewById(R.id.item_detail_container) != null) {
				Bundle arguments = new Bundle();
				arguments.putString(getString(R.string.id), id);
				establecimientoEditFragment = new EstablecimientoEditFragment();
				establecimientoEditFragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right,R.anim.no_anim).replace(R.id.item_detail_container, establecimientoEditFragment).commit();
			} else {
				startActivity(new Intent(this, EstablecimientoEditActivity.class).putExtra(getString(R.string.id), id));
				overridePendingTransition(R.anim.slide_right,R.anim.no_anim);
			}
		}
	}

}
