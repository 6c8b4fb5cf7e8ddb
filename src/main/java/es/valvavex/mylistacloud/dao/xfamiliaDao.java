/*
 * Maps xfamilia entities to the XFAMILIA table through greenDAO's AbstractDao, one row per family
 * keyed by a text id. AbstractDao calls bindValues to write an entity and readKey/readEntity to
 * rebuild one from a cursor, using the column positions in Properties. attachEntity gives each
 * entity the session, which xfamilia uses for delete, update, refresh and its lazy article list.
 * The DAO also builds ids for new families and lists families by sync state.
 */
package es.valvavex.mylistacloud.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Calendar;
import java.util.List;

/**
 * DAO for table "XFAMILIA".
 */
public class xfamiliaDao extends AbstractDao<xfamilia, String> {

    public static final String TABLENAME = "XFAMILIA";

    /**
     * Properties of entity xfamilia.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position used by readEntity and is one less than the
         * bind index; DNOMBRE is the one column that the table declares NOT NULL apart from the
         * key.
         */
        public final static Property Id_familia = new Property(0, String.class, "id_familia", true, "ID_FAMILIA");
        public final static Property Dnombre = new Property(1, String.class, "dnombre", false, "DNOMBRE");
        public final static Property Color = new Property(2, String.class, "color", false, "COLOR");
        public final static Property Udate = new Property(3, Long.class, "udate", false, "UDATE");
        public final static Property Uestado = new Property(4, Integer.class, "uestado", false, "UESTADO");
    }

    /**
     * Set only by the two-argument constructor and passed to every attached entity.
     */
    private DaoSession daoSession;


    public xfamiliaDao(DaoConfig config) {
        super(config);
    }

    public xfamiliaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"XFAMILIA\" (" +
                "\"ID_FAMILIA\" TEXT PRIMARY KEY NOT NULL ," + // 0: id_familia
                "\"DNOMBRE\" TEXT NOT NULL ," + // 1: dnombre
                "\"COLOR\" TEXT," + // 2: color
                "\"UDATE\" INTEGER," + // 3: udate
                "\"UESTADO\" INTEGER);"); // 4: uestado
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"XFAMILIA\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, xfamilia entity) {
        // Clearing first stops a null field from keeping the previous entity's bound value on the
        // reused statement.
        stmt.clearBindings();

        String id_familia = entity.getId_familia();
        if (id_familia != null) {
            stmt.bindString(1, id_familia);
        }
        // DNOMBRE is NOT NULL and is bound with no null check, so a null name makes bindString
        // throw IllegalArgumentException before any SQL runs.
        stmt.bindString(2, entity.getDnombre());

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }

        // xfamilia.getUdate returns 0L when udate is unset, so this check always passes and a
        // missing udate is stored as 0 rather than NULL.
        Long udate = entity.getUdate();
        if (udate != null) {
            stmt.bindLong(4, udate);
        }

        Integer uestado = entity.getUestado();
        if (uestado != null) {
            stmt.bindLong(5, uestado);
        }
    }

    @Override
    protected void attachEntity(xfamilia entity) {
        super.attachEntity(entity);
        // The entity's __setDaoSession also fetches xfamiliaDao from the session; without it,
        // delete, update, refresh and getArticulosFamilia throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public xfamilia readEntity(Cursor cursor, int offset) {
        // The name is read without an isNull check because the column is NOT NULL.
        xfamilia entity = new xfamilia( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id_familia
                cursor.getString(offset + 1), // dnombre
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // color
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // udate
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // uestado
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, xfamilia entity, int offset) {
        entity.setId_familia(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDnombre(cursor.getString(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUdate(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUestado(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(xfamilia entity, long rowId) {
        // The key is the id the entity already carries, so the SQLite rowId is not used.
        return entity.getId_familia();
    }

    /** @inheritdoc */
    @Override
    public String getKey(xfamilia entity) {
        if(entity != null) {
            return entity.getId_familia();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    // LOAD_NEW_ID
     public String loadNewId(String usr_id) {
    	Calendar c = Calendar.getInstance();         
    	// Same scheme as article ids but with the prefix "F": usr_id "u7" at millis 1000 gives
    	// "Fu7_1000".
    	String Salida = "F".concat(usr_id).concat("_").concat(String.valueOf(c.getTimeInMillis()));
    	return Salida;
    }

    // Sirve para cargar todas las familias con UESTADO = 0.
    public List<xfamilia> loadAllList() {
        // Returns only rows with UESTADO = 0; a NULL UESTADO does not match.
        List<xfamilia> list = this.queryBuilder()
                .where(Properties.Uestado.eq(0))
                .list();
        return list;
    }
}
