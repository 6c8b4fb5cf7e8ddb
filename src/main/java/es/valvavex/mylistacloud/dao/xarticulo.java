/*
 * Holds one article record that greenDAO stores in SQLite and that Firebase maps to and from its
 * database, with a lazily loaded link to its xfamilia. Firebase ignores unknown properties on read
 * and skips each @Exclude member, so the session, the DAO handle and the cached relation never
 * reach the cloud data. __setDaoSession must run before the relation getter or before delete,
 * update and refresh, which otherwise throw DaoException. Equality and hashing rest on four
 * fields, so records that differ only in dates, counters, state or user compare equal.
 */
package es.valvavex.mylistacloud.dao;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import de.greenrobot.dao.DaoException;

@IgnoreExtraProperties
public class xarticulo {

    private String id_articulo;
    private String id_familia;
    private String dnombre;
    private Long fh_ini;
    private String unidades;
    private Integer ntodaslistas;
    private Long udate;
    private Integer uestado;
    /**
     * Set only by the nine-argument constructor or its setter; the eight-argument constructor
     * leaves it null.
     */
    private String id_usr;

    /** Used to resolve relations */
    @Exclude
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @Exclude
    private transient xarticuloDao myDao;

    @Exclude
    private xfamilia xfamilia;
    @Exclude
    private String xfamilia__resolvedKey;


    /**
     * The no-argument constructor is what Firebase uses to create the object before filling it
     * through the setters.
     */
    public xarticulo() {
    }

    public xarticulo(String id_articulo) {
        this.id_articulo = id_articulo;
    }

    public xarticulo(String id_articulo, String id_familia, String dnombre, Long fh_ini, String unidades, Integer ntodaslistas, Long udate, Integer uestado) {
        this.id_articulo = id_articulo;
        this.id_familia = id_familia;
        this.dnombre = dnombre;
        this.fh_ini = fh_ini;
        this.unidades = unidades;
        this.ntodaslistas = ntodaslistas;
        this.udate = udate;
        this.uestado = uestado;
    }

    public xarticulo(String id_articulo, String id_familia, String dnombre, Long fh_ini, String unidades, Integer ntodaslistas, Long udate, Integer uestado, String id_usr) {
        this.id_articulo = id_articulo;
        this.id_familia = id_familia;
        this.dnombre = dnombre;
        this.fh_ini = fh_ini;
        this.unidades = unidades;
        this.ntodaslistas = ntodaslistas;
        this.udate = udate;
        this.uestado = uestado;
        this.id_usr = id_usr;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Exclude
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and the active operations below
        // throw.
        myDao = daoSession != null ? daoSession.getXarticuloDao() : null;
    }

    public String getId_articulo() {
        return id_articulo;
    }

    public void setId_articulo(String id_articulo) {
        this.id_articulo = id_articulo;
    }

    public String getId_familia() {
        return id_familia;
    }

    public void setId_familia(String id_familia) {
        this.id_familia = id_familia;
    }

    public String getDnombre() {
        return dnombre;
    }

    public void setDnombre(String dnombre) {
        this.dnombre = dnombre;
    }

    public Long getFh_ini() {
        return fh_ini;
    }

    public void setFh_ini(Long fh_ini) {
        this.fh_ini = fh_ini;
    }

    public String getUnidades() {
        return unidades;
    }

    public void setUnidades(String unidades) {
        this.unidades = unidades;
    }

    public Integer getNtodaslistas() {
        return ntodaslistas;
    }

    public void setNtodaslistas(Integer ntodaslistas) {
        this.ntodaslistas = ntodaslistas;
    }

    public Long getUdate() {
        // A missing udate reads as 0, so callers and Firebase serialization see 0 rather than
        // null; the field itself stays null until it is set.
        return (udate == null) ? 0 : udate; // define original fecha util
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

    public String getId_usr() {
        return id_usr;
    }

    public void setId_usr(String id_usr) {
        this.id_usr = id_usr;
    }

    /** To-one relationship, resolved on first access. */
    @Exclude
    public xfamilia getXfamilia() {
        // The key is read once before the lookup so the result is stored against the id that was
        // actually queried.
        String __key = this.id_familia;
        if (xfamilia__resolvedKey == null || xfamilia__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            xfamiliaDao targetDao = daoSession.getXfamiliaDao();
            // greenDAO's load returns null when no xfamilia has that id, and that null is cached
            // under the key like any other result.
            xfamilia xfamiliaNew = targetDao.load(__key);
            // The two assignments are locked together so another thread never sees the new object
            // paired with the old key.
            synchronized (this) {
                xfamilia = xfamiliaNew;
            	xfamilia__resolvedKey = __key;
            }
        }
        return xfamilia;
    }

    @Exclude
    public void setXfamilia(xfamilia xfamilia) {
        synchronized (this) {
            this.xfamilia = xfamilia;
            // Keeps id_familia in step with the object: setting null clears the foreign key, and
            // recording the resolved key stops the next get from reloading.
            id_familia = xfamilia == null ? null : xfamilia.getId_familia();
            xfamilia__resolvedKey = id_familia;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    @Exclude
    public void delete() {
        // myDao stays null until __setDaoSession has been called with a session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    @Exclude
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    @Exclude
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Exclude
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o instanceof xarticulo) {
            xarticulo other = (xarticulo) o;
            // fh_ini, ntodaslistas, udate, uestado and id_usr take no part in equality.
            return (id_articulo != null ? id_articulo.equals(other.id_articulo) : other.id_articulo == null) && (id_familia != null ? id_familia.equals(other.id_familia) : other.id_familia == null) && (dnombre != null ? dnombre.equals(other.dnombre) : other.dnombre == null) && (unidades != null ? unidades.equals(other.unidades) : other.unidades == null);
        } else {
            return false;
        }
    }

    @Exclude
    @Override
    public int hashCode() {
        // The hash uses the same four fields as equals, keeping equal objects with equal hashes.
        int result = id_articulo != null ? id_articulo.hashCode() : 0;
        result = 31 * result + (id_familia != null ? id_familia.hashCode() : 0);
        result = 31 * result + (dnombre != null ? dnombre.hashCode() : 0);
        result = 31 * result + (unidades != null ? unidades.hashCode() : 0);
        return result;
    }
}
