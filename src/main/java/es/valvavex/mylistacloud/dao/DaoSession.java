/*
 * Holds one greenDAO session over the app's SQLite database for seven entity types, each with its
 * own DAO and identity cache, and adds sync helpers on top. The constructor clones each DAO config
 * from the shared map and registers each DAO under its entity class, so the inherited
 * insertOrReplace and delete calls are routed by the object's class. Writes are followed by
 * clear(), which empties every identity cache so later loads read fresh rows. Records changed by
 * leaveList are marked "B", flagged UESTADO_NO_SINCRO and handed to DataBaseUtils.
 * insertAndRefresh calls DataBaseUtils.sincronize only when a network is connected and the cloud
 * backup preference is on.
 */
package es.valvavex.mylistacloud.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.base.BaseMLCActivity;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Values of the uestado field: 1 marks a record as synchronised, 0 as changed locally and not
     * yet synchronised; leaveList sets 0 on each record it alters.
     */
    public static final int UESTADO_SINCRO = 1;
    public static final int UESTADO_NO_SINCRO = 0;

    /**
     * One config per DAO, cloned in the constructor so this session's identity scopes are not
     * shared with other sessions built from the same map.
     */
    private final DaoConfig xfamiliaDaoConfig;
    private final DaoConfig xarticuloDaoConfig;
    private final DaoConfig establecimientoDaoConfig;
    private final DaoConfig listaDaoConfig;
    private final DaoConfig articuloDaoConfig;
    private final DaoConfig profileDaoConfig;
    private final DaoConfig sharedDaoConfig;

    private final xfamiliaDao xfamiliaDao;
    private final xarticuloDao xarticuloDao;
    private final establecimientoDao establecimientoDao;
    private final listaDao listaDao;
    private final articuloDao articuloDao;
    private final profileDao profileDao;
    private final sharedDao sharedDaoInstance;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?,
     ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // clone() gives a private copy before initIdentityScope attaches a cache of the requested
        // type; if daoConfigMap has no entry for a DAO class, get returns null and the clone call
        // throws NullPointerException.
        xfamiliaDaoConfig = daoConfigMap.get(xfamiliaDao.class).clone();
        xfamiliaDaoConfig.initIdentityScope(type);

        xarticuloDaoConfig = daoConfigMap.get(xarticuloDao.class).clone();
        xarticuloDaoConfig.initIdentityScope(type);

        establecimientoDaoConfig = daoConfigMap.get(establecimientoDao.class).clone();
        establecimientoDaoConfig.initIdentityScope(type);

        listaDaoConfig = daoConfigMap.get(listaDao.class).clone();
        listaDaoConfig.initIdentityScope(type);

        articuloDaoConfig = daoConfigMap.get(articuloDao.class).clone();
        articuloDaoConfig.initIdentityScope(type);

        profileDaoConfig = daoConfigMap.get(profileDao.class).clone();
        profileDaoConfig.initIdentityScope(type);

        sharedDaoConfig = daoConfigMap.get(sharedDao.class).clone();
        sharedDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config exists, and each one receives this session.
        xfamiliaDao = new xfamiliaDao(xfamiliaDaoConfig, this);
        xarticuloDao = new xarticuloDao(xarticuloDaoConfig, this);
        establecimientoDao = new establecimientoDao(establecimientoDaoConfig, this);
        listaDao = new listaDao(listaDaoConfig, this);
        articuloDao = new articuloDao(articuloDaoConfig, this);
        profileDao = new profileDao(profileDaoConfig, this);
        sharedDaoInstance = new sharedDao(sharedDaoConfig, this);

        // Registering by entity class lets the inherited insertOrReplace(Object) and
        // delete(Object) find the right DAO from the object's runtime class.
        registerDao(xfamilia.class, xfamiliaDao);
        registerDao(xarticulo.class, xarticuloDao);
        registerDao(establecimiento.class, establecimientoDao);
        registerDao(lista.class, listaDao);
        registerDao(articulo.class, articuloDao);
        registerDao(profile.class, profileDao);
        registerDao(shared.class, sharedDaoInstance);
    }

    /**
     * Empties every identity cache, so the next load of any entity reads the row from the database
     * instead of returning a cached instance; this class calls it after each batch of writes.
     */
    public void clear() {
        xfamiliaDaoConfig.getIdentityScope().clear();
        xarticuloDaoConfig.getIdentityScope().clear();
        establecimientoDaoConfig.getIdentityScope().clear();
        listaDaoConfig.getIdentityScope().clear();
        articuloDaoConfig.getIdentityScope().clear();
        profileDaoConfig.getIdentityScope().clear();
        sharedDaoConfig.getIdentityScope().clear();
    }

    public xfamiliaDao getXfamiliaDao() {
        return xfamiliaDao;
    }

    public xarticuloDao getXarticuloDao() {
        return xarticuloDao;
    }

    public establecimientoDao getEstablecimientoDao() {
        return establecimientoDao;
    }

    public listaDao getListaDao() {
        return listaDao;
    }

    public articuloDao getArticuloDao() {
        return articuloDao;
    }

    public profileDao getProfileDao() {
        return profileDao;
    }

    public sharedDao getSharedDao() {
        return sharedDaoInstance;
    }

    /*
      Función para obtener el máximo update en todas los dao.
     */
    public long getMaxUdate() {
        long last_date = -1;

        // Each inner select takes one table's latest udate and the outer max picks the largest:
        // with articulo at 500, lista at 900 and the rest lower, the result is 900. Empty tables
        // give NULL, which max ignores, and UNION merging equal values cannot change the maximum.
        String sql = " Select max(t. ultima_fecha) as max_udate " +
                " from  ( " +
                " \tSelect max(udate) as ultima_fecha from articulo " +
                " \tunion " +
                " \tSelect max(udate) as ultima_fecha from establecimiento " +
                " \tunion " +
                " \tSelect max(udate) as ultima_fecha from lista " +
                " \tunion " +
                " \tSelect max(udate) as ultima_fecha from profile " +
                " \tunion " +
                " \tSelect max(udate) as ultima_fecha from shared " +
                " \tunion " +
                " \tSelect max(udate) as ultima_fecha from xarticulo " +
                " \tunion " +
                " \tSelect max(udate) as ultima_fecha from xfamilia " +
                " ) T ";

        // Runs raw SQL on the session's database, bypassing the DAOs and their identity caches.
        Cursor cursor = getDatabase().rawQuery(sql, null);

        // The query always returns one row, so moveToLast succeeds; if all tables are empty the
        // column is NULL and getLong gives 0, not -1.
        if (cursor.moveToLast()) {
            if (cursor.isLast()) {
                last_date = cursor.getLong(0);
            }
        }
        cursor.close();

        return last_date;
    }

    /**
     * Saves the entity and drops all cached entities, then starts a sync only when all three hold:
     * some network is connected, the cloud backup preference is enabled, and the context is a
     * BaseMLCActivity.
     */
    public void insertAndRefresh(Context context, Object entity){
        insertOrReplace(entity);
        clear();

        if(comprobarConexion(context) && comprobarSincronizacion(context)){
            if(context instanceof BaseMLCActivity) {
                DataBaseUtils.sincronize(context);
            }
        }
    }

    /**
     * Removes a user from a list; the branch taken depends on how many shared rows exist for the
     * list identifier.
     */
    public void leaveList(String identificador, String user){

        List<shared> mSharedList = new ArrayList<>();

        mSharedList = getSharedDao().queryBuilder().
                where(sharedDao.Properties.Id_lista.eq(identificador)).list();

        // No shared rows: only the list itself is marked "B", flagged unsynced, saved and passed
        // to DataBaseUtils.update.
        if(mSharedList.size() == 0){

            lista mLista = getListaDao().load(identificador);
            mLista.setCestado("B");
            mLista.setUestado(UESTADO_NO_SINCRO);
            insertOrReplace(mLista);
            DataBaseUtils.update(mLista);
            clear();
        } else if(mSharedList.size() == 1){

            // One shared row: that row, every article of the list and the list are each marked
            // "B", flagged unsynced, saved locally and passed to DataBaseUtils.update, one record
            // at a time.
            mSharedList.get(0).setCestado("B");
            mSharedList.get(0).setUestado(UESTADO_NO_SINCRO);
            insertOrReplace(mSharedList.get(0));
            DataBaseUtils.update(mSharedList.get(0));

            List<articulo> mArticulosList = getArticuloDao().loadAllFromList(identificador);
            for (articulo temp : mArticulosList) {
                temp.setCestado("B");
                temp.setUestado(UESTADO_NO_SINCRO);
                insertOrReplace(temp);
                DataBaseUtils.update(temp);
            }

            lista mLista = getListaDao().load(identificador);
            mLista.setCestado("B");
            mLista.setUestado(UESTADO_NO_SINCRO);
            insertOrReplace(mLista);
            DataBaseUtils.update(mLista);
            clear();
        } else{
            // Several shared rows: the leaving user's own row is looked up; if there is not
            // exactly one, nothing is changed.
            List<shared> mShared = getSharedDao().queryBuilder().
                    where(sharedDao.Properties.Id_lista.eq(identificador)).
                    where(sharedDao.Properties.Id_usr.eq(user)).list();

            if(mShared.size() == 1){
                //Comprobamos que el que sale es el administrador
                if(user.compareToIgnoreCase(mShared.get(0).getId_usr_admin()) == 0){
                    // When the leaving user is the admin, the first participant with a different
                    // id becomes admin; with rows for A (admin), B and C and A leaving, B is
                    // chosen. mNewId stays null if no other id is found.
                    String mNewId = null;
                    for (shared temp : mSharedList) {
                        if(!StringUtils.isEqual(temp.getId_usr(), user)){
                            mNewId = temp.getId_usr();
                            break;
                        }
                    }

                    // The new admin is set on the in-memory rows only; they are not passed to
                    // insertOrReplace here, and the new admin id goes out through
                    // DataBaseUtils.update(identificador, mNewId).
                    for (shared temp : mSharedList) {
                        temp.setId_usr_admin(mNewId);
                        temp.setUestado(UESTADO_NO_SINCRO);
                    }

                    DataBaseUtils.update(identificador, mNewId);

                    //Marcamos el que queremos borrar
                    mShared.get(0).setCestado("B");
                    mShared.get(0).setUestado(UESTADO_NO_SINCRO);
                    insertOrReplace(mShared.get(0));
                    DataBaseUtils.update(mShared.get(0));
                } else{
                    // Non-admin case: only the user's own shared row is marked, saved and passed
                    // to DataBaseUtils.update.
                    mShared.get(0).setCestado("B");
                    mShared.get(0).setUestado(UESTADO_NO_SINCRO);
                    insertOrReplace(mShared.get(0));
                    DataBaseUtils.update(mShared.get(0));
                }

                // Unlike the other branches, the articles and the list are deleted from the local
                // database rather than marked, and are not passed to DataBaseUtils.
                List<articulo> mArticulosList = getArticuloDao().loadAllFromList(identificador);
                //Borramos todos los articulos
                for (articulo temp : mArticulosList) {
                    delete(temp);
                }

                //Borramos la lista
                lista mLista = getListaDao().load(identificador);
                delete(mLista);
                clear();
            }
        }
    }

    /**
     * Reports whether any network known to the system is in the CONNECTED state, returning on the
     * first match; it returns false when the manager is null, there are no networks or none is
     * connected.
     */
    public boolean comprobarConexion(Context context) {
        boolean connected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getAllNetworks and getNetworkInfo(Network) are available from API 21; older releases
        // fall back to getAllNetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Para Android 5.0 o superior

            if (connectivityManager != null){
                Network[] networks = connectivityManager.getAllNetworks(); // Método nuevo
                NetworkInfo networkInfo;
                for (Network mNetwork : networks) {
                    // getNetworkInfo can return null for a network that has gone away.
                    networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                    if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        return true;
                    }
                }
            }
        } else {
            // Para Android menor a 5.0
            if (connectivityManager != null){
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo(); // Método antiguo
                if (info != null) {
                    for (NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }

        return connected;
    }

    /**
     * Reads the cloud backup switch from the default shared preferences; an unset preference
     * counts as enabled.
     */
    public boolean comprobarSincronizacion(Context mContext){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return mPrefs.getBoolean(mContext.getString(R.string.pref_cloud_backup_key), true);
    }
}
