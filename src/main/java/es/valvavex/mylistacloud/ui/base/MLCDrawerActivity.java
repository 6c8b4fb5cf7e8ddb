package es.valvavex.mylistacloud.ui.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.ArticulosListActivity;
import es.valvavex.mylistacloud.ui.EditListaActivity;
import es.valvavex.mylistacloud.ui.ListasBuyActivity;
import es.valvavex.mylistacloud.ui.PreferencesActivity;
import es.valvavex.mylistacloud.ui.ProfileEditActivity;
import es.valvavex.mylistacloud.ui.drawer.DrawerAdapter;
import es.valvavex.mylistacloud.ui.drawer.DrawerMenuItem;

/**
 * Clase base para todas las Activity de la APP que utilizan el Navigation Drawer.
 *
 */
public abstract class MLCDrawerActivity extends MLCActivity {

    /**
     * Marks a drawer position that matches no section.
     */
    protected static final int NAVDRAWER_ITEM_INVALID = -1;

    protected DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;

    protected boolean mDrawerOpen = false;

    /**
     * Holds the section of the current activity. Its value is recomputed in populateNavDrawer, and
     * a click on that same section is ignored.
     */
    private int mSelectorToggle = 1;

    /**
     * Gestiona la navegación de las actividades principales de la APP, desde el Navigation Drawer.
     *
     * @param itemId  Codigo del fragment al que navegar
     */
    public void onSelected(int itemId) {
        Intent mIntent;

        // Drawer positions map straight to these cases: 0 is the header, and 1 to 4 are the
        // options added in populateNavDrawer.
        if (itemId != mSelectorToggle) {
            switch (itemId) {
                case 0:  // Perfil
                    mIntent = new Intent(this, ProfileEditActivity.class);
                    startActivity(mIntent);
                    break;
                case 1:  // Listado compra
                    mIntent = new Intent(this, ListasBuyActivity.class);
                    // CLEAR_TOP reuses an existing list activity and removes the activities above
                    // it, so the list is not stacked twice.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mIntent);
                    break;
                case 2:  // Nueva lista
                    mIntent = new Intent(this, EditListaActivity.class)
                                    .putExtra(getString(R.string.id), "");
                    startActivity(mIntent);
                    break;
                case 3: // Preferencias
                    mIntent = new Intent(this, PreferencesActivity.class);
                    startActivity(mIntent);
                    break;
                case 4:  // Articulos
                    mIntent = new Intent(this, ArticulosListActivity.class);
                    startActivity(mIntent);
                    break;
            }

            // The transition and finish run for any different itemId, including one with no
            // matching case. The current activity is closed, so drawer jumps never pile up.
            overridePendingTransition(R.anim.no_anim_show, R.anim.no_anim);
            finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Si el drawer está abierto, oculta los items de acción relacionados con el contenido.
        if (mDrawerList != null)
            mDrawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

        // While the drawer is open every action item is hidden. The drawer toggle calls
        // invalidateOptionsMenu to rerun this.
        for(int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(!mDrawerOpen);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This is done in onPostCreate so the subclass layout is already set and the toggle syncs
        // after state restore.
        setupNavDrawer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Cierra el Navigation Drawer.
     */
    protected void closeNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Indica si el Navigation Drawer está abierto.
     */
    protected boolean isNavDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only navigates when the drawer is closed.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Carga el Navigation Drawer, obiene los componentes y define el comportamiento de algunos eventos.
     */
    private void setupNavDrawer() {
        // Obtemenos el layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Activities without a drawer_layout skip the whole drawer setup.
        if (mDrawerLayout == null) {
            return;
        }
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        populateNavDrawer();
        // Obtenemos la ListView
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Definimos el comportamiento al seleccionar un item de la lista
        if (mDrawerList != null) {

            mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Checking the item before closing the drawer keeps the highlight, even though
                    // onSelected may finish this activity.
                    mDrawerList.setItemChecked(position, true);
                    mDrawerLayout.closeDrawer(mDrawerList);

                    onSelected(position);
                }
            });

            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.string.drawer_open, R.string.drawer_close) {

                /**
                 * Refresca el menu ActionBar en onDrawerClosed().
                 */
                public void onDrawerClosed(View view) {
                    ActivityCompat.invalidateOptionsMenu(MLCDrawerActivity.this);
                }

                /**
                 * Refresca el menu ActionBar en onDrawerOpened().
                 */
                public void onDrawerOpened(View drawerView) {
                    ActivityCompat.invalidateOptionsMenu(MLCDrawerActivity.this);
                }
            };

            mDrawerLayout.setDrawerListener(mDrawerToggle);
            // Aligns the toggle icon with the drawer's current open or closed state.
            mDrawerToggle.syncState();
        }
    }

    /**
     * Inicializa el contenido del Navigation Drawer.
     */
    private void populateNavDrawer() {

        // Any activity not listed falls back to 0, so no option is drawn as selected. A click on
        // position 0 (the header) is then ignored by onSelected.
        if (this instanceof ListasBuyActivity)
            mSelectorToggle = 1;
        else if (this instanceof EditListaActivity)
            mSelectorToggle = 2;
        else if (this instanceof PreferencesActivity)
            mSelectorToggle = 3;
        else
            mSelectorToggle = 0;

        // Cargamos los datos en el adaptador
        DrawerAdapter mAdapter = new DrawerAdapter(this);

        // Definimos cada uno de los items del menú (tipo 2 = cabecera, tipo 1 = opción)
        DrawerMenuItem mItem = new DrawerMenuItem(R.string.drawer_menu_1, R.drawable.ic_user);
        // Type 2 is the header at position 0. It shares its text with the list option that
        // follows.
        mItem.setType(2);
        mAdapter.addItem(mItem);
        mItem = new DrawerMenuItem(R.string.drawer_menu_1, R.drawable.ic_action_list);
        mItem.setType(1);
        // Pintamos seleccionado el item del menú de volver a la acción actual.
        if (mSelectorToggle == 1) {
            mItem.setSelected(true);
        }
        else {
            mItem.setSelected(false);
        }
        mAdapter.addItem(mItem);

        mItem = new DrawerMenuItem(R.string.drawer_menu_2, R.drawable.ic_action_new);
        mItem.setType(1);
        if (mSelectorToggle == 2) {
            mItem.setSelected(true);
        }
        else {
            mItem.setSelected(false);
        }
        mAdapter.addItem(mItem);
        mItem = new DrawerMenuItem(R.string.drawer_menu_3, R.drawable.ic_action_settings);
        mItem.setType(1);
        if (mSelectorToggle == 3) {
            mItem.setSelected(true);
        }
        else {
            mItem.setSelected(false);
        }
        mAdapter.addItem(mItem);
        mItem = new DrawerMenuItem(R.string.drawer_menu_4, R.drawable.ic_action_edit);
        mItem.setType(1);
        mItem.setSelected(false);
        mAdapter.addItem(mItem);

        // Obtenemos el enlace al ʻListViewʼ
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // A layout without left_drawer still gets a drawer, just with no menu.
        if (mDrawerList != null) {
            mDrawerList.setAdapter(mAdapter);
        }
    }

}
