/*
 * Maps lista objects to the LISTA table with greenDAO, following the same slot and offset
 * alignment as establecimientoDao. It adds "deep" loads that fetch each list together with its
 * establecimiento. getSelectDeep builds and caches a SELECT over both tables with a LEFT JOIN.
 * loadDeep and queryDeep run it, and loadCurrentDeep splits each row at the lista column count and
 * links the two parts with setEstablecimiento. A cached, parameterized query serves the lists of
 * one establecimiento. loadAllList and loadHistorico filter by state code. The deep methods
 * dereference daoSession, so they require the two-argument constructor.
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
 * DAO for table "LISTA".
*/
public class listaDao extends AbstractDao<lista, String> {

    public static final String TABLENAME = "LISTA";
    /**
     * State codes stored in CESTADO. loadAllList and loadHistorico use the literals "A" and "F"
     * rather than these constants.
     */
    public static final String CESTADO_ACTIVA = "A";
    public static final String CESTADO_FINALIZADA = "F";
    public static final String CESTADO_BAJA = "B";

    /**
     * Properties of entity lista.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Nine columns in total. There is no Property for id_usr, so it never reaches SQLite.
         */
        public final static Property Id_lista = new Property(0, String.class, "id_lista", true, "ID_LISTA");
        public final static Property Id_est = new Property(1, String.class, "id_est", false, "ID_EST");
        public final static Property Dnombre = new Property(2, String.class, "dnombre", false, "DNOMBRE");
        public final static Property Fh_ini = new Property(3, Long.class, "fh_ini", false, "FH_INI");
        public final static Property Fh_fin = new Property(4, Long.class, "fh_fin", false, "FH_FIN");
        public final static Property Orden = new Property(5, Long.class, "orden", false, "ORDEN");
        public final static Property Cestado = new Property(6, String.class, "cestado", false, "CESTADO");
        public final static Property Udate = new Property(7, Long.class, "udate", false, "UDATE");
        public final static Property Uestado = new Property(8, Integer.class, "uestado", false, "UESTADO");
    }

    private DaoSession daoSession;

    /**
     * Built once on first use and shared across threads; each call takes a per-thread copy through
     * forCurrentThread.
     */
    private Query<lista> establecimiento_ListasEstablecimientoQuery;

    public listaDao(DaoConfig config) {
        super(config);
    }
    
    public listaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID_EST is nullable and has no declared foreign key. The deep join matches on equal
        // values only.
        db.execSQL("CREATE TABLE " + constraint + "\"LISTA\" (" + //
                "\"ID_LISTA\" TEXT PRIMARY KEY NOT NULL ," + // 0: id_lista
                "\"ID_EST\" TEXT," + // 1: id_est
                "\"DNOMBRE\" TEXT NOT NULL ," + // 2: dnombre
                "\"FH_INI\" INTEGER," + // 3: fh_ini
                "\"FH_FIN\" INTEGER," + // 4: fh_fin
                "\"ORDEN\" INTEGER," + // 5: orden
                "\"CESTADO\" TEXT," + // 6: cestado
                "\"UDATE\" INTEGER," + // 7: udate
                "\"UESTADO\" INTEGER);"); // 8: uestado
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LISTA\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, lista entity) {
        stmt.clearBindings();
 
        String id_lista = entity.getId_lista();
        if (id_lista != null) {
            stmt.bindString(1, id_lista);
        }
 
        String id_est = entity.getId_est();
        if (id_est != null) {
            stmt.bindString(2, id_est);
        }
        // Bound without a null check because DNOMBRE is NOT NULL; a null name makes bindString
        // throw.
        stmt.bindString(3, entity.getDnombre());
 
        Long fh_ini = entity.getFh_ini();
        if (fh_ini != null) {
            stmt.bindLong(4, fh_ini);
        }
 
        Long fh_fin = entity.getFh_fin();
        if (fh_fin != null) {
            stmt.bindLong(5, fh_fin);
        }
 
        Long orden = entity.getOrden();
        if (orden != null) {
            stmt.bindLong(6, orden);
        }
 
        String cestado = entity.getCestado();
        if (cestado != null) {
            stmt.bindString(7, cestado);
        }
 
        // lista.getUdate never returns null (it defaults to 0), so slot 8 is always bound.
        Long udate = entity.getUdate();
        if (udate != null) {
            stmt.bindLong(8, udate);
        }
 
        Integer uestado = entity.getUestado();
        if (uestado != null) {
            stmt.bindLong(9, uestado);
        }
    }

    @Override
    protected void attachEntity(lista entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public lista readEntity(Cursor cursor, int offset) {
        lista entity = new lista( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id_lista
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id_est
            cursor.getString(offset + 2), // dnombre
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // fh_ini
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // fh_fin
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // orden
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // cestado
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // udate
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // uestado
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, lista entity, int offset) {
        entity.setId_lista(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId_est(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDnombre(cursor.getString(offset + 2));
        entity.setFh_ini(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFh_fin(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setOrden(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setCestado(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUdate(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUestado(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(lista entity, long rowId) {
        // rowId is ignored; the text id_lista must be set before insert, for example from
        // loadNewId.
        return entity.getId_lista();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(lista entity) {
        if(entity != null) {
            return entity.getId_lista();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "ListasEstablecimiento" to-many relationship of establecimiento. */
    public List<lista> _queryEstablecimiento_ListasEstablecimiento(String id_est) {
        // Synchronized so only one thread builds the shared query.
        synchronized (this) {
            if (establecimiento_ListasEstablecimientoQuery == null) {
                QueryBuilder<lista> queryBuilder = queryBuilder();
                // eq(null) is a placeholder bound later by setParameter(0, id_est); the results
                // are ordered by id_lista ascending.
                queryBuilder.where(Properties.Id_est.eq(null));
                queryBuilder.orderRaw("T.'ID_LISTA' ASC");
                establecimiento_ListasEstablecimientoQuery = queryBuilder.build();
            }
        }
        // The per-thread instance keeps concurrent callers from overwriting each other's
        // parameter.
        Query<lista> query = establecimiento_ListasEstablecimientoQuery.forCurrentThread();
        query.setParameter(0, id_est);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built lazily and cached without locking. The result looks like SELECT
        // T."ID_LISTA",…,T0."ID_EST",… FROM LISTA T LEFT JOIN ESTABLECIMIENTO T0 ON
        // T."ID_EST"=T0."ID_EST" with a trailing space, so callers can append WHERE directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEstablecimientoDao().getAllColumns());
            builder.append(" FROM LISTA T");
            // The LEFT JOIN keeps lists whose ID_EST is NULL or unmatched; their T0 columns come
            // back NULL.
            builder.append(" LEFT JOIN ESTABLECIMIENTO T0 ON T.\"ID_EST\"=T0.\"ID_EST\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected lista loadCurrentDeep(Cursor cursor, boolean lock) {
        lista entity = loadCurrent(cursor, 0, lock);
        // Offset equals the nine lista columns, so establecimiento data starts at cursor index 9,
        // matching the column order of getSelectDeep.
        int offset = getAllColumns().length;

        establecimiento establecimiento = loadCurrentOther(daoSession.getEstablecimientoDao(), cursor, offset);
        // setEstablecimiento also sets the resolved key to the same String instance, so a later
        // getEstablecimiento reuses this object without querying.
        entity.setEstablecimiento(establecimiento);

        return entity;    
    }

    public lista loadDeep(String key) {
        assertSinglePk();
        // A null key returns null without querying.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."ID_LISTA"=?, and the key is passed as the only argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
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
    
    /** Reads all available rows from the given cursor and returns a list of new lista objects. */
    public List<lista> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<lista> list = new ArrayList<lista>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and sized for count entries.
            // This is why loadCurrentDeep is called with lock false inside the loop.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<lista> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor whether loading succeeds or throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<lista> queryDeep(String where, String... selectionArg) {
        // The caller's text is appended raw after the join, so it must start with its own keyword.
        // For example, "WHERE T.\"CESTADO\"=?" with argument "A" selects the active lists with
        // their establecimiento.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
    /*
    * Generamos nuevo ID a partir del de usuario y la fecha actual
     */
    public String loadNewId(String usr_id) {
        Calendar c = Calendar.getInstance();
        // Same scheme as establecimientoDao but with prefix "L": user "u1" at 1700000000000 gives
        // "Lu1_1700000000000".
        String sSalida = "L".concat(usr_id).concat("_").concat(String.valueOf(c.getTimeInMillis()));

        return sSalida;
    }

    /* Carga todas las listas activas ordenadas por nombre */
    public List<lista> loadAllList() {
        List<lista> list = new ArrayList<>();

        // Equality with "A" leaves out rows in other states and rows with NULL CESTADO; the rows
        // are sorted by DNOMBRE ascending. The empty list built above is replaced.
        list = queryBuilder().where(Properties.Cestado.eq("A")).orderAsc(Properties.Dnombre).list();

        return list;
    }

    /* Carga todas las listas finalizadas ordenadas por nombre */
    public List<lista> loadHistorico() {
        List<lista> list = new ArrayList<>();

        // Same query shape as loadAllList, but selecting state "F".
        list = queryBuilder().where(Properties.Cestado.eq("F")).orderAsc(Properties.Dnombre).list();

        return list;
    }


}
