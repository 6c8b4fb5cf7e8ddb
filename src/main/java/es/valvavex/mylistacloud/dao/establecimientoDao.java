/*
 * Maps establecimiento objects to the ESTABLECIMIENTO SQLite table through greenDAO's AbstractDao,
 * keyed by a text id. createTable and dropTable manage the schema. bindValues writes the eight
 * fields into statement slots 1 to 8, and both readEntity overloads read them back from cursor
 * offsets 0 to 7. The Properties ordinals, the CREATE TABLE column order, the bind slots and the
 * cursor offsets must therefore stay aligned. Entities that pass through attachEntity receive the
 * session, which lets their relation and active-entity calls work.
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
 * DAO for table "ESTABLECIMIENTO".
*/
public class establecimientoDao extends AbstractDao<establecimiento, String> {

    public static final String TABLENAME = "ESTABLECIMIENTO";
    /**
     * State codes stored in CESTADO; loadAllList filters out rows equal to CESTADO_BAJA.
     */
    public static final String CESTADO_ACTIVA = "A";
    public static final String CESTADO_BAJA = "B";

    /**
     * Properties of entity establecimiento.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and the cursor. Only Id_est passes
         * true, which marks it as the primary key.
         */
        public final static Property Id_est = new Property(0, String.class, "id_est", true, "ID_EST");
        public final static Property Dnombre = new Property(1, String.class, "dnombre", false, "DNOMBRE");
        public final static Property Color = new Property(2, String.class, "color", false, "COLOR");
        public final static Property Fh_alta = new Property(3, Long.class, "fh_alta", false, "FH_ALTA");
        public final static Property Fh_baja = new Property(4, Long.class, "fh_baja", false, "FH_BAJA");
        public final static Property Cestado = new Property(5, String.class, "cestado", false, "CESTADO");
        public final static Property Udate = new Property(6, Long.class, "udate", false, "UDATE");
        public final static Property Uestado = new Property(7, Integer.class, "uestado", false, "UESTADO");
    }

    /**
     * Assigned only by the two-argument constructor. With the one-argument constructor it stays
     * null, and attachEntity then hands entities a null session.
     */
    private DaoSession daoSession;


    public establecimientoDao(DaoConfig config) {
        super(config);
    }
    
    public establecimientoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "ESTABLECIMIENTO"
        // (...), so it can run against a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ESTABLECIMIENTO\" (" + //
                "\"ID_EST\" TEXT PRIMARY KEY NOT NULL ," + // 0: id_est
                "\"DNOMBRE\" TEXT NOT NULL ," + // 1: dnombre
                "\"COLOR\" TEXT," + // 2: color
                "\"FH_ALTA\" INTEGER," + // 3: fh_alta
                "\"FH_BAJA\" INTEGER," + // 4: fh_baja
                "\"CESTADO\" TEXT," + // 5: cestado
                "\"UDATE\" INTEGER," + // 6: udate
                "\"UESTADO\" INTEGER);"); // 7: uestado
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ESTABLECIMIENTO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, establecimiento entity) {
        // The statement is reused across entities. Clearing first makes a null field bind SQL NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String id_est = entity.getId_est();
        if (id_est != null) {
            stmt.bindString(1, id_est);
        }
        // Bound without a null check because DNOMBRE is NOT NULL. Android's bindString rejects a
        // null value with IllegalArgumentException, so a name must be set before insert or update.
        stmt.bindString(2, entity.getDnombre());
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }
 
        Long fh_alta = entity.getFh_alta();
        if (fh_alta != null) {
            stmt.bindLong(4, fh_alta);
        }
 
        Long fh_baja = entity.getFh_baja();
        if (fh_baja != null) {
            stmt.bindLong(5, fh_baja);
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
    protected void attachEntity(establecimiento entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, this gives it the session its relation
        // getters need.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column at the given offset; a NULL id becomes null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public establecimiento readEntity(Cursor cursor, int offset) {
        // Offset+1 (dnombre) is read without an isNull check because the schema declares it NOT
        // NULL.
        establecimiento entity = new establecimiento( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id_est
            cursor.getString(offset + 1), // dnombre
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // color
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // fh_alta
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // fh_baja
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cestado
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // udate
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // uestado
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, establecimiento entity, int offset) {
        // Refills an existing instance in place, using the same column order as the constructor
        // form.
        entity.setId_est(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDnombre(cursor.getString(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFh_alta(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFh_baja(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCestado(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUdate(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUestado(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(establecimiento entity, long rowId) {
        // rowId is ignored because the key is caller-supplied text. id_est must already be set
        // before insert, for example from loadNewId.
        return entity.getId_est();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(establecimiento entity) {
        if(entity != null) {
            return entity.getId_est();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to write values back into existing instances on
        // refresh and update.
        return true;
    }

    /*
    * Generamos nuevo ID a partir del de usuario y la fecha actual
     */
    public String loadNewId(String usr_id) {
        Calendar c = Calendar.getInstance();
        // Prefix "E", the user id, "_" and epoch milliseconds: user "u1" at 1700000000000 gives
        // "Eu1_1700000000000". Two calls for the same user within one millisecond give the same
        // id, and String.concat throws NullPointerException on a null usr_id.
        String sSalida = "E".concat(usr_id).concat("_").concat(String.valueOf(c.getTimeInMillis()));

        return sSalida;
    }

    /* Carga todos los establecimientos que no estén dados de baja */
    public List<establecimiento> loadAllList() {
        // notEq becomes CESTADO <> 'B' in SQL. A row whose CESTADO is NULL yields NULL for that
        // test, so it is excluded as well.
        List<establecimiento> list = queryBuilder().where(
                Properties.Cestado.notEq(CESTADO_BAJA)
        ).list();
        return list;
    }

}
