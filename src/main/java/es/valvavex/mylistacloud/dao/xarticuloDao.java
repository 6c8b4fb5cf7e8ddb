/*
 * Maps xarticulo entities to the XARTICULO SQLite table through greenDAO's AbstractDao, which
 * calls bindValues when writing and readKey/readEntity when reading, with each property indexed by
 * its column position. Each article has a text key and an optional family id, and a LEFT JOIN on
 * that id against XFAMILIA lets the deep loaders fill in each article's family in the same query.
 * The DAO also backs xfamilia's lazy article list through a cached per-family query, builds ids
 * for user-created articles, moves articles between families, and lists rows by sync state or id
 * prefix. The deep loaders and attachEntity depend on the DaoSession passed to the two-argument
 * constructor.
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

import es.valvavex.mylistacloud.utils.DataBaseUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * DAO for table "XARTICULO".
 */
public class xarticuloDao extends AbstractDao<xarticulo, String> {

    public static final String TABLENAME = "XARTICULO";

    /**
     * Properties of entity xarticulo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position that readEntity adds to its offset, and
         * bindValues binds at that position plus one; only this property is flagged as the primary
         * key.
         */
        public final static Property Id_articulo = new Property(0, String.class, "id_articulo", true, "ID_ARTICULO");
        public final static Property Id_familia = new Property(1, String.class, "id_familia", false, "ID_FAMILIA");
        public final static Property Dnombre = new Property(2, String.class, "dnombre", false, "DNOMBRE");
        public final static Property Fh_ini = new Property(3, Long.class, "fh_ini", false, "FH_INI");
        public final static Property Unidades = new Property(4, String.class, "unidades", false, "UNIDADES");
        public final static Property Ntodaslistas = new Property(5, Integer.class, "ntodaslistas", false, "NTODASLISTAS");
        public final static Property Udate = new Property(6, Long.class, "udate", false, "UDATE");
        public final static Property Uestado = new Property(7, Integer.class, "uestado", false, "UESTADO");
    }

    /**
     * Set only by the two-argument constructor; getSelectDeep, loadCurrentDeep and attachEntity
     * reach through it, so they need a DAO built with a session.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then shared by all callers, each of which takes its own
     * thread-bound copy.
     */
    private Query<xarticulo> xfamilia_ArticulosFamiliaQuery;

    public xarticuloDao(DaoConfig config) {
        super(config);
    }

    public xarticuloDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"XARTICULO\" (" +
                "\"ID_ARTICULO\" TEXT PRIMARY KEY NOT NULL ," + // 0: id_articulo
                "\"ID_FAMILIA\" TEXT," + // 1: id_familia
                "\"DNOMBRE\" TEXT," + // 2: dnombre
                "\"FH_INI\" INTEGER," + // 3: fh_ini
                "\"UNIDADES\" TEXT," + // 4: unidades
                "\"NTODASLISTAS\" INTEGER," + // 5: ntodaslistas
                "\"UDATE\" INTEGER," + // 6: udate
                "\"UESTADO\" INTEGER);"); // 7: uestado
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"XARTICULO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, xarticulo entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind, and
        // without the clear it would keep the previous entity's value instead of writing NULL.
        stmt.clearBindings();
 
        String id_articulo = entity.getId_articulo();
        if (id_articulo != null) {
            stmt.bindString(1, id_articulo);
        }
 
        String id_familia = entity.getId_familia();
        if (id_familia != null) {
            stmt.bindString(2, id_familia);
        }
 
        String dnombre = entity.getDnombre();
        if (dnombre != null) {
            stmt.bindString(3, dnombre);
        }
 
        Long fh_ini = entity.getFh_ini();
        if (fh_ini != null) {
            stmt.bindLong(4, fh_ini);
        }
 
        String unidades = entity.getUnidades();
        if (unidades != null) {
            stmt.bindString(5, unidades);
        }
 
        Integer ntodaslistas = entity.getNtodaslistas();
        if (ntodaslistas != null) {
            stmt.bindLong(6, ntodaslistas);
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
    protected void attachEntity(xarticulo entity) {
        super.attachEntity(entity);
        // Hands the session to each entity the DAO loads or stores, so the entity can resolve its
        // relations.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The primary key sits in the first column of the row, so the key is read at the offset
        // itself.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public xarticulo readEntity(Cursor cursor, int offset) {
        xarticulo entity = new xarticulo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id_articulo
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id_familia
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dnombre
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // fh_ini
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // unidades
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // ntodaslistas
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // udate
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // uestado
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, xarticulo entity, int offset) {
        entity.setId_articulo(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId_familia(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDnombre(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFh_ini(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUnidades(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNtodaslistas(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUdate(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUestado(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(xarticulo entity, long rowId) {
        // The key is the text id already set on the entity, so the SQLite rowId is ignored and the
        // key never changes on insert.
        return entity.getId_articulo();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(xarticulo entity) {
        if(entity != null) {
            return entity.getId_articulo();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "ArticulosFamilia" to-many relationship of xfamilia. */
    public List<xarticulo> _queryXfamilia_ArticulosFamilia(String id_familia) {
        // Locking on the DAO lets only one thread build the cached query, even when several
        // threads call at the same time.
        synchronized (this) {
            if (xfamilia_ArticulosFamiliaQuery == null) {
                QueryBuilder<xarticulo> queryBuilder = queryBuilder();
                // eq(null) only creates the placeholder parameter; the real family id is bound at
                // index 0 on each call.
                queryBuilder.where(Properties.Id_familia.eq(null));
                queryBuilder.orderRaw("T.'ID_ARTICULO' ASC");
                xfamilia_ArticulosFamiliaQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own instance, so setting the parameter here
        // cannot change another thread's running query.
        Query<xarticulo> query = xfamilia_ArticulosFamiliaQuery.forCurrentThread();
        query.setParameter(0, id_familia);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Article columns come first with alias T and family columns after them with alias T0;
            // loadCurrentDeep reads them by that order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getXfamiliaDao().getAllColumns());
            builder.append(" FROM XARTICULO T");
            // A LEFT JOIN keeps articles whose family id is null or has no matching XFAMILIA row;
            // their family columns come back NULL.
            builder.append(" LEFT JOIN XFAMILIA T0 ON T.\"ID_FAMILIA\"=T0.\"ID_FAMILIA\"");
            // The trailing space lets callers append "WHERE ..." or other clauses directly to the
            // cached text.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected xarticulo loadCurrentDeep(Cursor cursor, boolean lock) {
        xarticulo entity = loadCurrent(cursor, 0, lock);
        // The family columns start right after the article's own columns: with eight article
        // columns, the family is read from index 8 onward.
        int offset = getAllColumns().length;

        xfamilia xfamilia = loadCurrentOther(daoSession.getXfamiliaDao(), cursor, offset);
        entity.setXfamilia(xfamilia);

        return entity;    
    }

    public xarticulo loadDeep(String key) {
        // Throws unless the entity has exactly one primary-key column, which appendColumnsEqValue
        // below relies on.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as text, matched against the text ID_ARTICULO column.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // Zero rows gives null, but more than one row for the key throws; the cursor is
                // still closed by the finally block.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock=true because this single load does not hold the identity scope lock,
            // unlike the list loader.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new xarticulo objects. */
    public List<xarticulo> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<xarticulo> list = new ArrayList<xarticulo>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, and room is reserved for count
            // entries, so each row is loaded with lock=false.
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
        // An empty cursor gives an empty list; the cursor is left open here, and only
        // loadDeepAllAndCloseCursor closes it.
        return list;
    }
    
    protected List<xarticulo> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<xarticulo> queryDeep(String where, String... selectionArg) {
        // The where text is appended straight after the join, so it must include its own WHERE
        // keyword; selectionArg fills its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

    
    
    /**
    Crear un nuevo codigo para los articulos nuevos. 
    * Los articulos que crea el usuario en la app tiene el ID
    * 	X{iduser}_{nmillis}
    * @param usr_id
    * @return
     */   

    public String loadNewId(String usr_id) {
    	Calendar c = Calendar.getInstance();         
    	// Builds "X" + usr_id + "_" + the current epoch millis, so usr_id "u7" at millis 1000
    	// gives "Xu7_1000". Two calls for the same user in the same millisecond return the same
    	// string.
    	String Salida = "X".concat(usr_id).concat("_").concat(String.valueOf(c.getTimeInMillis()));
    	return Salida;
    }


    
    public void changeAllXfamilia (String IdFamOld, String IdFamNew) {
        // Loads every article whose family id equals IdFamOld; each one gets the new family id and
        // is written back under its unchanged key.
        List<xarticulo> l_xarticulos = queryBuilder().where(Properties.Id_familia .eq(IdFamOld)).list();
        if (l_xarticulos != null) {
        	for (int i=0; i<l_xarticulos.size(); i++) {
        		xarticulo mi_xarticulo = l_xarticulos.get(i);
        		mi_xarticulo.setId_familia(IdFamNew);
        		// Articles whose id contains "default" keep their current uestado, and every other
        		// moved article is marked with DaoSession.UESTADO_NO_SINCRO.
        		if (!mi_xarticulo.getId_articulo().contains("default")){
        			mi_xarticulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
        		} 
        		// The key is unchanged, so insertOrReplace overwrites the existing row, and the
        		// entity is then passed to DataBaseUtils.update.
        		insertOrReplace(mi_xarticulo);
    			DataBaseUtils.update(mi_xarticulo);
        	}
        }
    }
    
    // Sirve para cargar todos los articulos con UESTADO = 0.
    public List<xarticulo> loadAllList() {
    	// Matches only rows whose UESTADO equals 0; in SQL a NULL UESTADO does not satisfy = 0, so
    	// those rows are left out.
    	List<xarticulo> list = this.queryBuilder()
                .where(Properties.Uestado.eq(0))
                .list();
        return list;
    }

    // Carga una lista con todos mis Articulos, ordenados por nombre
    public List<xarticulo> loadMyXarticulo() {
        // Todos los articulos del usuario son creados por el, por lo tanto todos tienen X
    	List<xarticulo> l_articulo_mio = new ArrayList<xarticulo>();
    	// The "X%" pattern matches the prefix that loadNewId gives to user-created ids, and the
    	// results are sorted by DNOMBRE ascending.
    	l_articulo_mio = queryBuilder()
                .where(Properties.Id_articulo .like("X%"))
                .orderAsc(Properties.Dnombre)
                .list();
        return l_articulo_mio;
    }
}
