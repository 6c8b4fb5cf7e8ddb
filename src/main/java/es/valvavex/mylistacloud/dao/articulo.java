/*
 * Describes one article row belonging to a lista, as an entity that greenDAO persists and Firebase
 * serialises. Plain fields with getters and setters form the stored and synced data, while members
 * marked @Exclude stay out of Firebase. The photo is kept as Base64 text and converted to and from
 * a Drawable on demand. After __setDaoSession attaches a session, the entity can lazily load its
 * parent lista through id_lista and call delete, update or refresh on its own DAO; without a
 * session those calls throw DaoException.
 */
package es.valvavex.mylistacloud.dao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import de.greenrobot.dao.DaoException;

import es.valvavex.mylistacloud.utils.Base64Utils;
import es.valvavex.mylistacloud.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Properties in Firebase data that have no matching member are ignored when building this class.
 */
@IgnoreExtraProperties
public class articulo {

    private String pk_art;
    private String id_lista;
    private String id_articulo;
    private Long ncantidad;
    private String dcantidad;
    /**
     * Base64 text of the compressed image bytes; null or empty means no photo.
     */
    private String foto;
    private String dnotas;
    private Integer nfav;
    private Long fh_ini;
    private Long fh_fin;
    private Long orden;
    /**
     * Set to "B" by DaoSession.leaveList; uestado holds DaoSession.UESTADO_SINCRO or
     * UESTADO_NO_SINCRO.
     */
    private String cestado;
    private Long udate;
    private Integer uestado;

    @Exclude
    private lista lista;

    /**
     * Key the cached lista was loaded with; getLista compares it with id_lista to decide whether
     * to load again.
     */
    @Exclude
    private String lista__resolvedKey;

    /** Used to resolve relations */
    @Exclude
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @Exclude
    private transient articuloDao myDao;


    public articulo() {
    }

    public articulo(String pk_art) {
        this.pk_art = pk_art;
    }

    public articulo(String pk_art, String id_lista, String id_articulo, Long ncantidad, String dcantidad, String foto, String dnotas, Integer nfav, Long fh_ini, Long fh_fin, Long orden, String cestado, Long udate, Integer uestado) {
        this.pk_art = pk_art;
        this.id_lista = id_lista;
        this.id_articulo = id_articulo;
        this.ncantidad = ncantidad;
        this.dcantidad = dcantidad;
        this.foto = foto;
        this.dnotas = dnotas;
        this.nfav = nfav;
        this.fh_ini = fh_ini;
        this.fh_fin = fh_fin;
        this.orden = orden;
        this.cestado = cestado;
        this.udate = udate;
        this.uestado = uestado;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Exclude
    public void __setDaoSession(DaoSession daoSession) {
        // Also caches this entity's own DAO for delete, update and refresh; passing null detaches
        // the entity.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getArticuloDao() : null;
    }

    public String getPk_art() {
        return pk_art;
    }

    public void setPk_art(String pk_art) {
        this.pk_art = pk_art;
    }

    public String getId_lista() {
        return id_lista;
    }

    public void setId_lista(String id_lista) {
        this.id_lista = id_lista;
    }

    public String getId_articulo() {
        return id_articulo;
    }

    public void setId_articulo(String id_articulo) {
        this.id_articulo = id_articulo;
    }

    public Long getNcantidad() {
        return ncantidad;
    }

    public void setNcantidad(Long ncantidad) {
        this.ncantidad = ncantidad;
    }

    public String getDcantidad() {
        return dcantidad;
    }

    public void setDcantidad(String dcantidad) {
        this.dcantidad = dcantidad;
    }

    public String getFotoString() {
        return foto;
    }

    public void setFotoString(String foto) {
        this.foto = foto;
    }

    @Exclude
    public Drawable getFoto() {
        Drawable drawable = null;
        // Returns null when there is no photo or the Base64 text cannot be decoded, since the
        // IOException is swallowed.
        if (!StringUtils.isEmpty(foto)) {
            try {
                drawable = byteToDrawable(Base64Utils.decode(foto));
            } catch (IOException e) {
            }
        }
        return drawable;
    }

    @Exclude
    public void setFoto(Drawable foto) {
        // Any Drawable that is not a BitmapDrawable makes drawableToByte throw ClassCastException.
        byte[] bytes = drawableToByte(foto);
        this.foto = Base64Utils.encodeBytes(bytes);
    }

    @Exclude
    public byte[] drawableToByte(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 30 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    @Exclude
    public Drawable byteToDrawable(byte[] byteArray){
        // Bytes that BitmapFactory cannot decode give a null bitmap rather than an exception.
        Drawable image = new BitmapDrawable(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
        return image;
    }

    /**
     * Stores already-encoded Base64 text as is, skipping the Drawable conversion done by
     * setFoto(Drawable).
     */
    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getDnotas() {
        return dnotas;
    }

    public void setDnotas(String dnotas) {
        this.dnotas = dnotas;
    }

    public Integer getNfav() {
        return nfav;
    }

    public void setNfav(Integer nfav) {
        this.nfav = nfav;
    }

    public Long getFh_ini() {
        return fh_ini;
    }

    public void setFh_ini(Long fh_ini) {
        this.fh_ini = fh_ini;
    }

    public Long getFh_fin() {
        return fh_fin;
    }

    public void setFh_fin(Long fh_fin) {
        this.fh_fin = fh_fin;
    }

    public Long getOrden() {
        return orden;
    }

    public void setOrden(Long orden) {
        this.orden = orden;
    }

    public String getCestado() {
        return cestado;
    }

    public void setCestado(String cestado) {
        this.cestado = cestado;
    }

    public Long getUdate() {
        // A null udate is reported as 0, so callers comparing timestamps never receive null.
        return udate == null ? 0 : udate;
    }

    public void setUdate(Long udate) {
        this.udate = udate;
    }

    public Integer getUestado() {
        return uestado;
    }

    public void setUestado(Integer uestado) {
        this.uestado = uestado;
    }

    /** To-one relationship, resolved on first access. */
    @Exclude
    public lista getLista() {
        String __key = this.id_lista;
        // Keys are compared by reference, so the lista is reloaded whenever id_lista is a
        // different String object from the cached key, even with equal text; the load runs outside
        // the lock and only the assignment of both fields is synchronized.
        if (lista__resolvedKey == null || lista__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            listaDao targetDao = daoSession.getListaDao();
            lista listaNew = targetDao.load(__key);
            synchronized (this) {
                lista = listaNew;
            	lista__resolvedKey = __key;
            }
        }
        return lista;
    }

    @Exclude
    public void setLista(lista lista) {
        // Rejects null because id_lista is required; the reference, key and cached key are then
        // set together under the lock so getLista sees a consistent pair.
        if(lista == null) {
            throw new DaoException("To-one property 'id_lista' has not-null constraint; cannot set to-one to null");
        }

        synchronized(this){
            this.lista = lista;
            id_lista = lista.getId_lista();
            lista__resolvedKey = id_lista;
        }
    }

    @Exclude
    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // delete, update and refresh all need a DAO attached through __setDaoSession first.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    @Exclude
    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    @Exclude
    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    @Exclude
    // KEEP METHODS - put your custom methods here
    public boolean equals(Object o) {
        // Equality uses pk_art, id_lista, id_articulo, dcantidad, foto, dnotas, orden and cestado
        // only, so two rows differing just in ncantidad, nfav, fh_ini, fh_fin, udate or uestado
        // are equal.
        if (this == o) return true;
        if (!(o instanceof articulo)) return false;
        articulo articulo = (articulo) o;
        return (pk_art != null ? pk_art.equals(articulo.pk_art) : articulo.pk_art == null) &&
                (id_lista != null ? id_lista.equals(articulo.id_lista) : articulo.id_lista == null) &&
                (id_articulo != null ? id_articulo.equals(articulo.id_articulo) : articulo.id_articulo == null) &&
                (dcantidad != null ? dcantidad.equals(articulo.dcantidad) : articulo.dcantidad == null) &&
                (foto != null ? foto.equals(articulo.foto) : articulo.foto == null) &&
                (dnotas != null ? dnotas.equals(articulo.dnotas) : articulo.dnotas == null) &&
                (orden != null ? orden.equals(articulo.orden) : articulo.orden == null) &&
                (cestado != null ? cestado.equals(articulo.cestado) : articulo.cestado == null);
    }

    @Override
    @Exclude
    public int hashCode() {
        // Hashes the same eight fields as equals with the usual 31 multiplier, so equal objects
        // always get the same hash.
        int result = pk_art != null ? pk_art.hashCode() : 0;
        result = 31 * result + (id_lista != null ? id_lista.hashCode() : 0);
        result = 31 * result + (id_articulo != null ? id_articulo.hashCode() : 0);
        result = 31 * result + (dcantidad != null ? dcantidad.hashCode() : 0);
        result = 31 * result + (foto != null ? foto.hashCode() : 0);
        result = 31 * result + (dnotas != null ? dnotas.hashCode() : 0);
        result = 31 * result + (orden != null ? orden.hashCode() : 0);
        result = 31 * result + (cestado != null ? cestado.hashCode() : 0);
        return result;
    }

    // KEEP METHODS END
}
