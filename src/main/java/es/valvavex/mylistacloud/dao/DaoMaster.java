/*
 * Builds and opens the app's SQLite schema through greenDAO. The static helpers create or drop the
 * tables of the seven DAO classes, and the OpenHelper subclasses run them when Android creates or
 * upgrades the database file. A DaoMaster wrapped around an opened database registers the same
 * seven DAO classes, then hands out DaoSession objects that share its database and DAO config map.
 * SCHEMA_VERSION goes both to SQLiteOpenHelper and to the base class, so the file version and the
 * DAO version stay the same number.
 */
package es.valvavex.mylistacloud.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and creates the sessions over one database.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which with
     * DevOpenHelper erases every local table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database tables using DAOs. */
    public static void createAllTables(final SQLiteDatabase db, final boolean ifNotExists) {
        xfamiliaDao.createTable(db, ifNotExists);
        xarticuloDao.createTable(db, ifNotExists);
        establecimientoDao.createTable(db, ifNotExists);
        listaDao.createTable(db, ifNotExists);
        articuloDao.createTable(db, ifNotExists);
        profileDao.createTable(db, ifNotExists);
        sharedDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database tables using DAOs. */
    public static void dropAllTables(final SQLiteDatabase db, final boolean ifExists) {
        xfamiliaDao.dropTable(db, ifExists);
        xarticuloDao.dropTable(db, ifExists);
        establecimientoDao.dropTable(db, ifExists);
        listaDao.dropTable(db, ifExists);
        articuloDao.dropTable(db, ifExists);
        profileDao.dropTable(db, ifExists);
        sharedDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(final Context context, final String name, final CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Creation runs with ifNotExists false because onCreate is only called for a brand-new
            // database file, where no table can exist yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(final Context context, final String name, final CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Dropping with ifExists true keeps a table absent from the old schema from aborting
            // the upgrade; onCreate then rebuilds every table empty, so oldVersion and newVersion
            // serve only for the log.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(final SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // This set must match the tables built by createAllTables, because newSession builds each
        // session's DAOs from the daoConfigMap these calls fill.
        registerDaoClass(xfamiliaDao.class);
        registerDaoClass(xarticuloDao.class);
        registerDaoClass(establecimientoDao.class);
        registerDaoClass(listaDao.class);
        registerDaoClass(articuloDao.class);
        registerDaoClass(profileDao.class);
        registerDaoClass(sharedDao.class);
    }

    /**
     * Session with an identity scope, so DaoSession.clear() has caches to empty.
     */
    public DaoSession newSession() {
        return new DaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    /**
     * The caller picks the caching; for example IdentityScopeType.None gives a session whose loads
     * are not kept in an identity cache.
     */
    public DaoSession newSession(final IdentityScopeType type) {
        return new DaoSession(this.db, type, this.daoConfigMap);
    }
}
