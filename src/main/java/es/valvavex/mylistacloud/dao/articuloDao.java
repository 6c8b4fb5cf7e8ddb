/*
 * Maps articulo entities to the ARTICULO SQLite table through greenDAO and adds app-specific
 * queries on top of the generated ones. The column order in createTable, the Properties ordinals,
 * the 1-based slots in bindValues and the cursor offsets in both readEntity methods all follow the
 * same 0 to 13 sequence, so a column change must touch all four. Deep loads build a SELECT of
 * ARTICULO plus LISTA columns and read the list part of each row after the 14 article columns. The
 * list and history queries join XARTICULO with XFAMILIA or LISTA, filter on the CESTADO letters,
 * and hand their cursors to the deep-loading helpers, which close them.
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
import java.util.Iterator;
import java.util.List;

/**
 * DAO for table "ARTICULO".
 */
public class articuloDao extends AbstractDao<articulo, String> {

    public static final String TABLENAME = "ARTICULO";

    /**
     * Properties of entity articulo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (fourth argument true); each ordinal equals the column
         * index readEntity reads and is one less than the bind position used in bindValues.
         */
        public final static Property Pk_art = new Property(0, String.class, "pk_art", true, "PK_ART");
        public final static Property Id_lista = new Property(1, String.class, "id_lista", false, "ID_LISTA");
        public final static Property Id_articulo = new Property(2, String.class, "id_articulo", false, "ID_ARTICULO");
        public final static Property Ncantidad = new Property(3, Long.class, "ncantidad", false, "NCANTIDAD");
        public final static Property Dcantidad = new Property(4, String.class, "dcantidad", false, "DCANTIDAD");
        public final static Property Foto = new Property(5, String.class, "foto", false, "FOTO");
        public final static Property Dnotas = new Property(6, String.class, "dnotas", false, "DNOTAS");
        public final static Property Nfav = new Property(7, Integer.class, "nfav", false, "NFAV");
        public final static Property Fh_ini = new Property(8, Long.class, "fh_ini", false, "FH_INI");
        public final static Property Fh_fin = new Property(9, Long.class, "fh_fin", false, "FH_FIN");
        public final static Property Orden = new Property(10, Long.class, "orden", false, "ORDEN");
        public final static Property Cestado = new Property(11, String.class, "cestado", false, "CESTADO");
        public final static Property Udate = new Property(12, Long.class, "udate", false, "UDATE");
        public final static Property Uestado = new Property(13, Integer.class, "uestado", false, "UESTADO");
    }

    /**
     * Null when the one-argument constructor is used; getSelectDeep and loadCurrentDeep call
     * methods on it, so deep loading needs the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Built once by _queryLista_ArticulosLista and then reused; creation is guarded by
     * synchronized(this).
     */
    private Query<articulo> lista_ArticulosListaQuery;

    /**
     * Values stored in CESTADO; the raw SQL further down writes the same letters as literals ('B'
     * filtered out, 'P' selected), so changing a constant here does not change those queries.
     */
    public static final String CESTADO_PENDIENTE = "P";
    public static final String CESTADO_COMPRA = "C";
    public static final String CESTADO_CANCELADO = "B";

    public articuloDao(DaoConfig config) {
        super(config);
    }
    
    public articuloDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, running this on an existing table does nothing instead of failing with
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID_LISTA and ID_ARTICULO are NOT NULL, which matches bindValues and readEntity handling
        // them without null checks.
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICULO\" (" + //
                "\"PK_ART\" TEXT PRIMARY KEY NOT NULL ," + // 0: pk_art
                "\"ID_LISTA\" TEXT NOT NULL ," + // 1: id_lista
                "\"ID_ARTICULO\" TEXT NOT NULL ," + // 2: id_articulo
                "\"NCANTIDAD\" INTEGER," + // 3: ncantidad
                "\"DCANTIDAD\" TEXT," + // 4: dcantidad
                "\"FOTO\" TEXT," + // 5: foto
                "\"DNOTAS\" TEXT," + // 6: dnotas
                "\"NFAV\" INTEGER," + // 7: nfav
                "\"FH_INI\" INTEGER," + // 8: fh_ini
                "\"FH_FIN\" INTEGER," + // 9: fh_fin
                "\"ORDEN\" INTEGER," + // 10: orden
                "\"CESTADO\" TEXT," + // 11: cestado
                "\"UDATE\" INTEGER," + // 12: udate
                "\"UESTADO\" INTEGER);"); // 13: uestado
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICULO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, articulo entity) {
        // The statement is reused between entities, so clearing first makes every field skipped
        // below for being null go in as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String pk_art = entity.getPk_art();
        if (pk_art != null) {
            stmt.bindString(1, pk_art);
        }
        // Bound without a null check; Android's bindString throws IllegalArgumentException on
        // null, so id_lista and id_articulo must be set before insert or update.
        stmt.bindString(2, entity.getId_lista());
        stmt.bindString(3, entity.getId_articulo());
 
        Long ncantidad = entity.getNcantidad();
        if (ncantidad != null) {
            stmt.bindLong(4, ncantidad);
        }
 
        String dcantidad = entity.getDcantidad();
        if (dcantidad != null) {
            stmt.bindString(5, dcantidad);
        }
 
        // Stores the string form from getFotoString; readEntity restores it through setFoto with
        // the text read from column 5.
        String foto = entity.getFotoString();
        if (foto != null) {
            stmt.bindString(6, foto);
        }
 
        String dnotas = entity.getDnotas();
        if (dnotas != null) {
            stmt.bindString(7, dnotas);
        }
 
        Integer nfav = entity.getNfav();
        if (nfav != null) {
            stmt.bindLong(8, nfav);
        }
 
        Long fh_ini = entity.getFh_ini();
        if (fh_ini != null) {
            stmt.bindLong(9, fh_ini);
        }
 
        Long fh_fin = entity.getFh_fin();
        if (fh_fin != null) {
            stmt.bindLong(10, fh_fin);
        }
 
        Long orden = entity.getOrden();
        if (orden != null) {
            stmt.bindLong(11, orden);
        }
 
        String cestado = entity.getCestado();
        if (cestado != null) {
            stmt.bindString(12, cestado);
        }
 
        Long udate = entity.getUdate();
        if (udate != null) {
            stmt.bindLong(13, udate);
        }
 
        Integer uestado = entity.getUestado();
        if (uestado != null) {
            stmt.bindLong(14, uestado);
        }
    }

    @Override
    protected void attachEntity(articulo entity) {
        super.attachEntity(entity);
        // Hands the session kept by this DAO to the entity after the base class has registered it;
        // the value is null if the one-argument constructor built this DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits at offset plus 0, the same slot readEntity uses for pk_art.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public articulo readEntity(Cursor cursor, int offset) {
        // id_lista and id_articulo use plain getString because the schema forbids NULL there;
        // every other column turns SQL NULL into a Java null.
        articulo entity = new articulo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pk_art
            cursor.getString(offset + 1), // id_lista
            cursor.getString(offset + 2), // id_articulo
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // ncantidad
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dcantidad
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // foto
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // dnotas
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // nfav
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // fh_ini
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // fh_fin
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // orden
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // cestado
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // udate
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // uestado
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, articulo entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets as the
        // constructing variant above.
        entity.setPk_art(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId_lista(cursor.getString(offset + 1));
        entity.setId_articulo(cursor.getString(offset + 2));
        entity.setNcantidad(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDcantidad(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFoto(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDnotas(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNfav(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setFh_ini(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setFh_fin(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setOrden(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setCestado(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUdate(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setUestado(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(articulo entity, long rowId) {
        // The key is the text PK_ART, not the SQLite rowid, so rowId is ignored and the entity's
        // own value is returned unchanged.
        return entity.getPk_art();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(articulo entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getPk_art();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "articulosLista" to-many relationship of lista. */
    public List<articulo> _queryLista_ArticulosLista(String id_lista) {
        // Only the lazy build is locked; forCurrentThread then gives each thread its own copy, so
        // the parameter set on one thread does not leak into another.
        synchronized (this) {
            if (lista_ArticulosListaQuery == null) {
                QueryBuilder<articulo> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real id_lista is filled in on every
                // call by setParameter below.
                queryBuilder.where(Properties.Id_lista.eq(null));
                queryBuilder.orderRaw("T.'ID_ARTICULO' ASC");
                lista_ArticulosListaQuery = queryBuilder.build();
            }
        }
        Query<articulo> query = lista_ArticulosListaQuery.forCurrentThread();
        query.setParameter(0, id_lista);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built on first use and cached; the trailing space lets callers append WHERE or other
        // clauses directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getListaDao().getAllColumns());
            builder.append(" FROM ARTICULO T");
            // LEFT JOIN keeps articles whose ID_LISTA has no LISTA row; their list columns come
            // back NULL.
            builder.append(" LEFT JOIN LISTA T0 ON T.\"ID_LISTA\"=T0.\"ID_LISTA\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected articulo loadCurrentDeep(Cursor cursor, boolean lock) {
        articulo entity = loadCurrent(cursor, 0, lock);
        // LISTA columns start right after the 14 article columns, so the first list column is read
        // at offset 14.
        int offset = getAllColumns().length;

        lista lista = loadCurrentOther(daoSession.getListaDao(), cursor, offset);
         // The list is only assigned when a row could be read from the joined columns.
         if(lista != null) {
            entity.setLista(lista);
        }

        return entity;    
    }

    public articulo loadDeep(String key) {
        // Requires exactly one primary-key column, because the argument array below carries a
        // single value.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a ? placeholder on the key column, filled from keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] {key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null; a second row means the key matched more than once and raises
            // IllegalStateException with the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every exit, including the null return and the exception above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new articulo objects. */
    public List<articulo> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<articulo> list = new ArrayList<articulo>(count);
        
        // An empty cursor skips locking entirely and returns an empty list.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole batch and sized for count
                // entries, which is why each row below loads with lock=false; unlocking in finally
                // keeps an exception mid-loop from leaving it locked.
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
    
    protected List<articulo> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<articulo> queryDeep(String where, String... selectionArg) {
        // where is raw SQL appended after the select's trailing space, normally starting with
        // WHERE; its ? placeholders take selectionArg in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }


    /**
     * Returns "A" + usr_id + "_" + current epoch milliseconds, e.g. usr_id "u7" at 1234 ms gives
     * "Au7_1234"; two calls for the same user in the same millisecond return the same text, and a
     * null usr_id makes concat throw NullPointerException.
     */
    public String loadNewId (String usr_id)
    {
//--- Formatear el identificador
//        A -> Articulo
        Calendar c = Calendar.getInstance();
        String sSalida =  "A".concat(usr_id).concat ("_").concat (String.valueOf (c.getTimeInMillis()));

        return sSalida;
    }

//
//      Lista de artículos de una lista concreta
//
//          1.- Se cargan todos los artículos no cancelados de la lista.
//
//          2.- Los artículos se ordenan primero por cestado (1º los artículos pendientes, P,
//          y después los comprados, C) y luego alfabéticamente por familia y nombre.


    public List<articulo> loadAllFromList (String lista)
    {
        List<articulo> articulos = new ArrayList<>();

        StringBuilder builder = new StringBuilder("SELECT ");

        SqlUtils.appendColumns(builder, "T", getAllColumns());
        // The comma joins are inner joins, so an article with no matching XARTICULO row, or whose
        // family has no XFAMILIA row, is left out.
        builder.append(" FROM ARTICULO T, XARTICULO T0, XFAMILIA T1");
        builder.append(" WHERE T.'ID_ARTICULO' = T0.'ID_ARTICULO' AND T0.'ID_FAMILIA' = T1.'ID_FAMILIA'");
        // lista is the single ? argument; String.valueOf turns a null lista into the text "null",
        // which matches no ordinary id. Rows with NULL CESTADO also drop out, since NULL <> 'B' is
        // not true in SQL.
        builder.append(" AND T.'ID_LISTA'= ? AND T.'CESTADO' <> 'B' ");
        // DESC puts 'P' before 'C' because 'P' sorts higher than 'C'.
        builder.append(" ORDER BY T.'CESTADO' DESC, T1.'DNOMBRE',  T0.'DNOMBRE' ");

        String sql = builder.toString();
        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(lista)});

        // The helper closes the cursor even if loading throws.
        return (loadDeepAllAndCloseCursor(cursor));
    }

    public List<articulo> loadAllPendientesFromList (String lista)
    {
        List<articulo> articulos = new ArrayList<>();

        StringBuilder builder = new StringBuilder("SELECT ");

        SqlUtils.appendColumns(builder, "T", getAllColumns());
        builder.append(" FROM ARTICULO T, XARTICULO T0, XFAMILIA T1");
        builder.append(" WHERE T.'ID_ARTICULO' = T0.'ID_ARTICULO' AND T0.'ID_FAMILIA' = T1.'ID_FAMILIA'");
        // Only pending rows pass, so the CESTADO sort key is constant and the order comes from the
        // family and article names alone.
        builder.append(" AND T.'ID_LISTA'= ? AND T.'CESTADO' = 'P' ");
        builder.append(" ORDER BY T.'CESTADO' DESC, T1.'DNOMBRE',  T0.'DNOMBRE' ");

        String sql = builder.toString();
        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(lista)});

        return (loadDeepAllAndCloseCursor(cursor));
    }

    public List<articulo> loadAllHistory (String establecimiento)
    {
        List<articulo> articulos = new ArrayList<>();
        List<articulo> salida =  new ArrayList<>();

        StringBuilder builder = new StringBuilder("SELECT DISTINCT ");

        SqlUtils.appendColumns(builder, "T", getAllColumns());
        // Joining LISTA selects articles from every list of the given establishment; DISTINCT only
        // drops rows identical in all article columns, so the same ID_ARTICULO from different
        // lists still reaches the loop below.
        builder.append(" FROM ARTICULO T, XARTICULO T0, LISTA T1");
        builder.append(" WHERE T.'ID_ARTICULO' = T0.'ID_ARTICULO' AND T.'ID_LISTA' = T1.'ID_LISTA'");
        builder.append(" AND T1.'ID_EST'= ? AND T.'CESTADO' <> 'B' ");
        // Rows are ordered only by the XARTICULO name, so among rows sharing an id_articulo the
        // one kept is whichever the database returns first.
        builder.append(" ORDER BY T0.'DNOMBRE' ");

        String sql = builder.toString();
        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(establecimiento)});

        articulos = loadDeepAllAndCloseCursor(cursor);

        boolean ib_add;

        // Only the first articulo of each id_articulo is kept
        for (articulo temp : articulos)
        {
            ib_add = true;

            if (salida.size() > 0)
            {
                // Linear scan of the kept items, making the whole pass quadratic; e.g. ids X, Y, X
                // in that order keep the first X and Y.
                for (articulo temp2 : salida)
                {
                    // compareTo == 0 is plain string equality; ID_ARTICULO is NOT NULL, so rows
                    // read here never hold null in it.
                    if (temp2.getId_articulo().compareTo(temp.getId_articulo()) == 0)
                    {
                        ib_add = false;
                        break;
                    }
                }
            }

            if (ib_add)
            {
                salida.add(temp);
            }
        }

        return salida;
    }

    //---------------------------------------------------------------------------------------------------------- changeAllXarticulo
    /*
        Rutina para cambiar el identificado del Xarticulo de todos los articulos que contengan un id_articulo igual
        a idXartOld por el identificador idXartNew.

        La rutina tambien pone el campo UESTADO=0 en cada articulo con ese id_articulo
    */
//---------------------------------------------------------------------------------------------------------- changeAllXarticulo

    public void changeAllXarticulo(String idXartOld, String idXartNew)
    {
        articulo mi_articulo;
        // Finds every row whose ID_ARTICULO equals idXartOld; if there is none, nothing is
        // written.
        List<articulo> l_articulos = queryBuilder().where(Properties.Id_articulo.eq(idXartOld)).list();

        //---------------------------------------------------------- Para cada elemento articulo se pone UESTADO=0
        if (l_articulos != null)
        {
            for (int i = 0; i< l_articulos.size(); i++)
            {
                mi_articulo = l_articulos.get(i);
                mi_articulo.setId_articulo(idXartNew);
                // Marks the row with DaoSession.UESTADO_NO_SINCRO.
                mi_articulo.setUestado(DaoSession.UESTADO_NO_SINCRO);
                // PK_ART is unchanged, so insertOrReplace rewrites the same row rather than adding
                // a new one.
                this.insertOrReplace(mi_articulo);
                DataBaseUtils.update(mi_articulo);
            }
        }
    }

    //-------------------------------------------------------------------------------------------------- loadAllList
    /*
           Cargar todos los artículos que no se encuentren marcados como cancelado
    */
    //-------------------------------------------------------------------------------------------------- loadAllList

    public List<articulo> loadAllList()
    {
        // Unlike loadAllFromList there is no join and no ordering; rows with NULL CESTADO are also
        // excluded, since NULL compared with <> is not true.
        List<articulo> listado =queryBuilder().where(Properties.Cestado.notEq("B")).list();
        return (listado);
    }

}
