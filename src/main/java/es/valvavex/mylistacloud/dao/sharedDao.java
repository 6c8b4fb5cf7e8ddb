/*
 * Maps rows of the SHARED table to shared entities for greenDAO, and adds deep loads that join
 * each row with its lista and profile. Writes go through bindValues and reads go through
 * readEntity, with column positions following the ordinals in Properties. attachEntity gives each
 * loaded entity the session so its relations can resolve. The deep path builds one cached SELECT
 * with three column blocks, and loadCurrentDeep walks the cursor by the same block widths, so the
 * two must change together. The methods at the end add app queries that filter on the cestado flag
 * and build text keys from a user id and the clock.
 */
package es.valvavex.mylistacloud.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 
 * DAO for table "SHARED".
*/
public class sharedDao extends AbstractDao<shared, String> {

    public static final String TABLENAME = "SHARED";

    /**
     * Properties of entity shared.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position used by readEntity and bindValues, where the
         * bind index is that position plus one; the true flag marks PK_SHARED as the primary key.
         */
        public final static Property Pk_shared = new Property(0, String.class, "pk_shared", true, "PK_SHARED");
        public final static Property Id_lista = new Property(1, String.class, "id_lista", false, "ID_LISTA");
        public final static Property Id_usr = new Property(2, String.class, "id_usr", false, "ID_USR");
        public final static Property Id_usr_admin = new Property(3, String.class, "id_usr_admin", false, "ID_USR_ADMIN");
        public final static Property Fh_ini = new Property(4, Long.class, "fh_ini", false, "FH_INI");
        public final static Property Cestado = new Property(5, String.class, "cestado", false, "CESTADO");
        public final static Property Udate = new Property(6, Long.class, "udate", false, "UDATE");
        public final static Property Uestado = new Property(7, Integer.class, "uestado", false, "UESTADO");
    }

    /**
     * Null when the one-argument constructor is used; getSelectDeep and loadCurrentDeep
     * dereference it, so deep loads need the session constructor.
     */
    private DaoSession daoSession;

    /**
     * Each relation query is built once, lazily, and then reused; callers work on per-thread
     * copies obtained from forCurrentThread.
     */
    private Query<shared> lista_UsuariosListaQuery;
    private Query<shared> profile_SharedUsuarioQuery;

    public sharedDao(DaoConfig config) {
        super(config);
    }
    
    public sharedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table, so it can run on
        // every start.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SHARED\" (" + //
                "\"PK_SHARED\" TEXT PRIMARY KEY NOT NULL ," + // 0: pk_shared
                "\"ID_LISTA\" TEXT NOT NULL ," + // 1: id_lista
                "\"ID_USR\" TEXT NOT NULL ," + // 2: id_usr
                "\"ID_USR_ADMIN\" TEXT NOT NULL ," + // 3: id_usr_admin
                "\"FH_INI\" INTEGER," + // 4: fh_ini
                "\"UDATE\" INTEGER," + // 5: udate
                "\"CESTADO\" INTEGER," + // 6: cestado
                "\"UESTADO\" INTEGER);"); // 7: uestado
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHARED\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, shared entity) {
        // Clearing first matters because null fields are skipped below; a reused statement would
        // otherwise keep the previous entity's values in those slots, while cleared slots bind as
        // SQL NULL.
        stmt.clearBindings();
 
        String pk_shared = entity.getPk_shared();
        if (pk_shared != null) {
            stmt.bindString(1, pk_shared);
        }
        // id_lista and id_usr are bound without a null check, and Android's bindString throws
        // IllegalArgumentException on null, so both must be set before an insert or update.
        stmt.bindString(2, entity.getId_lista());
        stmt.bindString(3, entity.getId_usr());
 
        String id_usr_admin = entity.getId_usr_admin();
        if (id_usr_admin != null) {
            stmt.bindString(4, id_usr_admin);
        }
 
        Long fh_ini = entity.getFh_ini();
        if (fh_ini != null) {
            stmt.bindLong(5, fh_ini);
        }
 
        String cestado = entity.getCestado();
        if (cestado != null) {
            stmt.bindString(6, cestado);
        }
 
        Long udate = entity.getUdate();
        if (udate != null) {
            stmt.bindLong(7, udate);
        }
 
        Integer uestado = entity.getUestado();
        if (uestado != null) {
            stmt.bindLong(8, uestado);
        }
    }

    @Override
    protected void attachEntity(shared entity) {
        super.attachEntity(entity);
        // Gives the entity its session so its relation getters, and update or delete called on the
        // entity itself, work after a load.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the same reader work on a joined cursor where this table's columns start
        // later, as in loadCurrentDeep.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public shared readEntity(Cursor cursor, int offset) {
        // Columns 0 to 2 are read without a null check because the table declares them NOT NULL;
        // the rest turn SQL NULL into a Java null instead of 0 or an empty value.
        shared entity = new shared( //
            cursor.getString(offset + 0), // pk_shared
            cursor.getString(offset + 1), // id_lista
            cursor.getString(offset + 2), // id_usr
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // id_usr_admin
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // fh_ini
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cestado
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // udate
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // uestado
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, shared entity, int offset) {
        // Refills an existing instance in place, using the same column positions and null handling
        // as the constructor path above.
        entity.setPk_shared(cursor.getString(offset + 0));
        entity.setId_lista(cursor.getString(offset + 1));
        entity.setId_usr(cursor.getString(offset + 2));
        entity.setId_usr_admin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFh_ini(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCestado(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUdate(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUestado(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(shared entity, long rowId) {
        // The key is the text column supplied by the caller, so the SQLite rowId is ignored and
        // the entity's own pk_shared is returned.
        return entity.getPk_shared();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(shared entity) {
        if(entity != null) {
            return entity.getPk_shared();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "usuariosLista" to-many relationship of lista. */
    public List<shared> _queryLista_UsuariosLista(String id_lista) {
        // Locking on the DAO keeps two threads from building the query at once, and the null check
        // inside the block stops a second build.
        synchronized (this) {
            if (lista_UsuariosListaQuery == null) {
                QueryBuilder<shared> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real list id is set on each call
                // below, and results come sorted by ID_USR ascending.
                queryBuilder.where(Properties.Id_lista.eq(null));
                queryBuilder.orderRaw("T.'ID_USR' ASC");
                lista_UsuariosListaQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands back a copy owned by this thread, so setting the parameter does
        // not disturb other threads using the same cached query.
        Query<shared> query = lista_UsuariosListaQuery.forCurrentThread();
        query.setParameter(0, id_lista);
        return query.list();
    }

    /** Internal query to resolve the "shared_Usuario" to-many relationship of profile. */
    public List<shared> _queryProfile_SharedUsuario(String id_usr) {
        synchronized (this) {
            if (profile_SharedUsuarioQuery == null) {
                QueryBuilder<shared> queryBuilder = queryBuilder();
                // Same lazy build and per-thread copy as the list query, with slot 0 filled by the
                // user id on each call.
                queryBuilder.where(Properties.Id_usr.eq(null));
                queryBuilder.orderRaw("T.'ID_USR' ASC");
                profile_SharedUsuarioQuery = queryBuilder.build();
            }
        }
        Query<shared> query = profile_SharedUsuarioQuery.forCurrentThread();
        query.setParameter(0, id_usr);
        return query.list();
    }

    /**
     * Cached SQL text of the joined SELECT, built on first use and reused afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Columns come in three blocks: all SHARED columns, then all LISTA columns under T0,
            // then all PROFILE columns under T1. For example, with 8 SHARED columns the lista
            // block starts at cursor index 8.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getListaDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getProfileDao().getAllColumns());
            builder.append(" FROM SHARED T");
            // LEFT JOINs keep a shared row even when no matching lista or profile exists; the
            // related columns then come back NULL.
            builder.append(" LEFT JOIN LISTA T0 ON T.\"ID_LISTA\"=T0.\"ID_LISTA\"");
            builder.append(" LEFT JOIN PROFILE T1 ON T.\"ID_USR\"=T1.\"ID_USR\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected shared loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock true takes the identity-scope lock for this single row; bulk loads pass false
        // because they already hold it.
        shared entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // A null lista leaves the entity's existing lista link as it was, whereas the profile
        // below is assigned even when null.
        lista lista = loadCurrentOther(daoSession.getListaDao(), cursor, offset);
         if(lista != null) {
            entity.setLista(lista);
        }
        // Moves past the lista block so the profile reader starts at its first column.
        offset += daoSession.getListaDao().getAllColumns().length;

        profile profile = loadCurrentOther(daoSession.getProfileDao(), cursor, offset);
        entity.setProfile(profile);

        return entity;    
    }

    /**
     * The key is passed as text, matched against the text PK_SHARED column.
     */
    public shared loadDeep(String key) {
        // Throws unless the entity has exactly one primary-key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on T's key column with a ? placeholder, so the key is bound as
        // a parameter.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows gives null, and more than one row throws IllegalStateException with the
            // row count; the cursor is closed on every path.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new shared objects. */
    public List<shared> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // Sized to the row count so the list does not have to grow while rows are added.
        List<shared> list = new ArrayList<shared>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and given room for count
            // entries, which is why each row loads with lock false; an empty cursor skips the
            // locking and returns an empty list.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally releases the scope even if a row fails to load; the cursor
                // itself stays open here, and loadDeepAllAndCloseCursor closes it.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<shared> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<shared> queryDeep(String where, String... selectionArg) {
        // where is pasted right after the joined SELECT, so it must begin with its own keyword
        // such as WHERE and use the T, T0 and T1 aliases; selectionArg fills its ? marks in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 

    //region add new methods to control the table SHARED from android application
	public static final String CESTADO_ACTIVO = "A";
	public static final String CESTADO_BAJA = "B";

    public List<shared> loadAllFromList(String idLista) {
        List<shared>sublista = new ArrayList<>();
        QueryBuilder<shared> queryBuilder = queryBuilder();
        // Returns only active rows ("A") of the given list, sorted by id_usr descending; the empty
        // list created above is replaced by the query result.
        queryBuilder.where(Properties.Id_lista.eq(idLista))
                .where(Properties.Cestado.eq(CESTADO_ACTIVO))
                .orderDesc(Properties.Id_usr);
        sublista = queryBuilder.list();

        return sublista;
    }

    public List<shared> loadAllList() {
        List<shared>sublista;
        QueryBuilder<shared> queryBuilder = queryBuilder();
        // In SQL, NULL <> 'B' is not true, so rows with a NULL cestado are left out along with
        // those marked "B".
        queryBuilder.where(Properties.Cestado.notEq(CESTADO_BAJA));
        sublista = queryBuilder.list();

        return sublista;
    }


    public String loadNewId(String usr_id) {
        Calendar c = Calendar.getInstance();                            // use current date and time
        // For example, usr_id "u7" at 1500 ms gives "Su7_1500". Two calls for the same user in the
        // same millisecond produce the same id, and a null usr_id makes concat throw
        // NullPointerException.
        String sSalida = "S".concat(usr_id).concat("_").concat(String.valueOf(c.getTimeInMillis()));
        return sSalida;
    }
	//endregion
}
