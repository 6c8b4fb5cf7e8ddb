/*
 * Maps profile objects to the PROFILE SQLite table for greenDAO, with id_usr as a string primary
 * key. The Properties ordinals, the column order in createTable, the bind positions in bindValues
 * (ordinal plus one) and the cursor offsets in both readEntity methods follow the same ten-column
 * order, so a new column has to be added at the same position in each. greenDAO calls bindValues
 * on insert and update, the readEntity methods when loading rows, and attachEntity to give loaded
 * or inserted entities the session. loadProfiles adds a substring search over name and email.
 */
package es.valvavex.mylistacloud.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

public class profileDao extends AbstractDao<profile, String> {

    public static final String TABLENAME = "PROFILE";

    /**
     * Properties of entity profile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column index and only Id_usr is the primary key; busqueda has no
         * property here and is not stored locally.
         */
        public final static Property Id_usr = new Property(0, String.class, "id_usr", true, "ID_USR");
        public final static Property Dnombre = new Property(1, String.class, "dnombre", false, "DNOMBRE");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property Picture = new Property(3, String.class, "picture", false, "PICTURE");
        public final static Property Locale = new Property(4, String.class, "locale", false, "LOCALE");
        public final static Property Gender = new Property(5, String.class, "gender", false, "GENDER");
        public final static Property Imagen = new Property(6, byte[].class, "imagen", false, "IMAGEN");
        public final static Property Cestado = new Property(7, String.class, "cestado", false, "CESTADO");
        public final static Property Udate = new Property(8, Long.class, "udate", false, "UDATE");
        public final static Property Uestado = new Property(9, Integer.class, "uestado", false, "UESTADO");
    }

    /**
     * Held so attachEntity can pass the session on; null when built with the single-argument
     * constructor, and then attached entities stay detached.
     */
    private DaoSession daoSession;


    public profileDao(DaoConfig config) {
        super(config);
    }

    public profileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "PROFILE", so
        // calling it on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID_USR, DNOMBRE and EMAIL are NOT NULL; the other seven columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PROFILE\" (" + //
                "\"ID_USR\" TEXT PRIMARY KEY NOT NULL ," + // 0: id_usr
                "\"DNOMBRE\" TEXT NOT NULL ," + // 1: dnombre
                "\"EMAIL\" TEXT NOT NULL ," + // 2: email
                "\"PICTURE\" TEXT," + // 3: picture
                "\"LOCALE\" TEXT," + // 4: locale
                "\"GENDER\" TEXT," + // 5: gender
                "\"IMAGEN\" BLOB," + // 6: imagen
                "\"CESTADO\" TEXT," + // 7: cestado
                "\"UDATE\" INTEGER," + // 8: udate
                "\"UESTADO\" INTEGER);"); // 9: uestado
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROFILE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, profile entity) {
        // Clears earlier bindings first because the statement is reused; a null field is then left
        // unbound, which SQLite treats as NULL.
        stmt.clearBindings();

        String id_usr = entity.getId_usr();
        if (id_usr != null) {
            stmt.bindString(1, id_usr);
        }
        // Bound without a null check; dnombre and email must be non-null for their NOT NULL
        // columns.
        stmt.bindString(2, entity.getDnombre());
        stmt.bindString(3, entity.getEmail());

        String picture = entity.getPicture();
        if (picture != null) {
            stmt.bindString(4, picture);
        }

        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(5, locale);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(6, gender);
        }

        byte[] imagen = entity.getImagen();
        if (imagen != null) {
            stmt.bindBlob(7, imagen);
        }

        String cestado = entity.getCestado();
        if (cestado != null) {
            stmt.bindString(8, cestado);
        }

        // getUdate never returns null, so UDATE is always bound, as 0 when unset.
        Long udate = entity.getUdate();
        if (udate != null) {
            stmt.bindLong(9, udate);
        }

        Integer uestado = entity.getUestado();
        if (uestado != null) {
            // The Integer is widened to long for bindLong.
            stmt.bindLong(10, uestado);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(profile entity) {
        super.attachEntity(entity);
        // Hands the DAO's session to the entity so its active-entity methods work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 counted from offset, which lets greenDAO read an entity that starts
        // partway through a row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public profile readEntity(Cursor cursor, int offset) {
        // Argument order must match the profile constructor that takes imagen; DNOMBRE and EMAIL
        // skip the isNull check because their columns are NOT NULL.
        profile entity = new profile( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id_usr
                cursor.getString(offset + 1), // dnombre
                cursor.getString(offset + 2), // email
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // picture
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // locale
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gender
                cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6), // imagen
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cestado
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // udate
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // uestado
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, profile entity, int offset) {
        // Refills an existing instance in place, as when reloading it; busqueda and selected are
        // left as they were.
        entity.setId_usr(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDnombre(cursor.getString(offset + 1));
        entity.setEmail(cursor.getString(offset + 2));
        entity.setPicture(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocale(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGender(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImagen(cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6));
        entity.setCestado(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUdate(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setUestado(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(profile entity, long rowId) {
        // The key is the app-assigned id_usr, so the SQLite rowId is ignored.
        return entity.getId_usr();
    }

    /** @inheritdoc */
    @Override
    public String getKey(profile entity) {
        if(entity != null) {
            return entity.getId_usr();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Allows update calls on profile rows.
        return true;
    }

    /**
     * Returns profiles whose name or email contains palabra: "ana" becomes the pattern %ana%,
     * which matches the name Mariana. A null palabra returns null, not an empty list, and any % or
     * _ inside palabra acts as a LIKE wildcard.
     */
    public List<profile> loadProfiles(String palabra){
        if (palabra != null) {
            return queryBuilder().whereOr(Properties.Dnombre.like("%".concat(palabra).concat("%")),
                    Properties.Email.like("%".concat(palabra).concat("%"))).list();

        } else {
            return null;
        }
    }
}
