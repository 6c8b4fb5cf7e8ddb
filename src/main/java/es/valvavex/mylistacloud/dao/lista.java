/*
 * Holds one shopping list both as a greenDAO row of LISTA and as a Firebase Realtime Database
 * object. Fields marked Exclude are kept out of Firebase serialization: the session, the DAO and
 * the cached relations. IgnoreExtraProperties makes unknown remote keys be skipped. The relation
 * getters load data lazily through the attached DaoSession: the establecimiento is looked up by
 * id_est, and the articulo and shared lists by id_lista. An instance must therefore be attached by
 * listaDao before those getters or delete/update/refresh are called; otherwise they throw
 * DaoException.
 */
package es.valvavex.mylistacloud.dao;

import com.google.firebase.database.IgnoreExtraProperties;

import de.greenrobot.dao.DaoException;

import java.util.List;

@IgnoreExtraProperties
public class lista {

    private String id_lista;
    private String id_est;
    private String dnombre;
    private Long fh_ini;
    private Long fh_fin;
    private Long orden;
    private String cestado;
    private Long udate;
    private Integer uestado;
    /**
     * listaDao has no column for id_usr and never binds it. The value is lost on a SQLite round
     * trip and lives only on the object and in Firebase.
     */
    private String id_usr;

    /** Used to resolve relations */
    @com.google.firebase.database.Exclude
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @com.google.firebase.database.Exclude
    private transient listaDao myDao;

    /**
     * Cached to-one target. establecimiento__resolvedKey records the id_est it was loaded for, so
     * a change of id_est triggers a new load.
     */
    @com.google.firebase.database.Exclude
    private establecimiento establecimiento;
    @com.google.firebase.database.Exclude
    private String establecimiento__resolvedKey;

    /**
     * Cached to-many results; null means "not loaded yet" and makes the next getter query again.
     */
    @com.google.firebase.database.Exclude
    private List<articulo> ArticulosLista;
    @com.google.firebase.database.Exclude
    private List<shared> UsuariosLista;

    /**
     * No-argument constructor used when Firebase builds instances from snapshot data.
     */
    public lista() {
    }

    public lista(String id_lista) {
        this.id_lista = id_lista;
    }

    /**
     * Form used by listaDao.readEntity; id_usr stays null here.
     */
    public lista(String id_lista, String id_est, String dnombre, Long fh_ini, Long fh_fin, Long orden, String cestado, Long udate, Integer uestado) {
        this.id_lista = id_lista;
        this.id_est = id_est;
        this.dnombre = dnombre;
        this.fh_ini = fh_ini;
        this.fh_fin = fh_fin;
        this.orden = orden;
        this.cestado = cestado;
        this.udate = udate;
        this.uestado = uestado;
    }

    public lista(String id_lista, String id_est, String dnombre, Long fh_ini, Long fh_fin, Long orden, String cestado, Long udate, Integer uestado, String id_usr) {
        this.id_lista = id_lista;
        this.id_est = id_est;
        this.dnombre = dnombre;
        this.fh_ini = fh_ini;
        this.fh_fin = fh_fin;
        this.orden = orden;
        this.cestado = cestado;
        this.udate = udate;
        this.uestado = uestado;
        this.id_usr = id_usr;
    }

    /** called by internal mechanisms, do not call yourself. */
    @com.google.firebase.database.Exclude
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getListaDao() : null;
    }

    public String getId_lista() {
        return id_lista;
    }

    public void setId_lista(String id_lista) {
        this.id_lista = id_lista;
    }

    public String getId_est() {
        return id_est;
    }

    public void setId_est(String id_est) {
        this.id_est = id_est;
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
        // Maps a null udate to 0. listaDao.bindValues therefore always binds a number, and a row
        // read with NULL UDATE is written back as 0.
        return (udate==null?0:udate);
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

    public String getId_usr() { return id_usr; }

    public void setId_usr(String id_usr) {
        this.id_usr = id_usr;
    }

    /** To-one relationship, resolved on first access. */
    @com.google.firebase.database.Exclude
    public establecimiento getEstablecimiento() {
        String __key = this.id_est;
        // Reloads when nothing has been resolved yet or the key changed. The keys are compared by
        // reference, not by equals, so an equal id held in a different String instance also causes
        // a reload. A null id_est reloads on every call.
        if (establecimiento__resolvedKey == null || establecimiento__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            establecimientoDao targetDao = daoSession.getEstablecimientoDao();
            establecimiento establecimientoNew = targetDao.load(__key);
            // The lock covers only the assignment, so the object and its key are always replaced
            // together.
            synchronized (this) {
                establecimiento = establecimientoNew;
            	establecimiento__resolvedKey = __key;
            }
        }
        return establecimiento;
    }

    @com.google.firebase.database.Exclude
    public void setEstablecimiento(establecimiento establecimiento) {
        synchronized (this) {
            this.establecimiento = establecimiento;
            // Keeps id_est in step with the given object; passing null clears id_est, the cache
            // and the resolved key.
            id_est = establecimiento == null ? null : establecimiento.getId_est();
            establecimiento__resolvedKey = id_est;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    @com.google.firebase.database.Exclude
    public List<articulo> getArticulosLista() {
        if (ArticulosLista == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            articuloDao targetDao = daoSession.getArticuloDao();
            // Queries articulo rows for this id_lista. The result is cached until
            // resetArticulosLista is called.
            List<articulo> ArticulosListaNew = targetDao._queryLista_ArticulosLista(id_lista);
            synchronized (this) {
                // Checked again under the lock: if another thread filled the field meanwhile, its
                // list is kept and this query's result is dropped.
                if(ArticulosLista == null) {
                    ArticulosLista = ArticulosListaNew;
                }
            }
        }
        return ArticulosLista;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @com.google.firebase.database.Exclude
    public synchronized void resetArticulosLista() {
        // Only clears the cache; the next getArticulosLista call runs the query again.
        ArticulosLista = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    @com.google.firebase.database.Exclude
    public List<shared> getUsuariosLista() {
        if (UsuariosLista == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            sharedDao targetDao = daoSession.getSharedDao();
            // Same lazy pattern as getArticulosLista, here for shared rows keyed by id_lista.
            List<shared> UsuariosListaNew = targetDao._queryLista_UsuariosLista(id_lista);
            synchronized (this) {
                if(UsuariosLista == null) {
                    UsuariosLista = UsuariosListaNew;
                }
            }
        }
        return UsuariosLista;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @com.google.firebase.database.Exclude
    public synchronized void resetUsuariosLista() {
        UsuariosLista = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @com.google.firebase.database.Exclude
    public void delete() {
        // myDao is set only by __setDaoSession, so a plain new lista(...) cannot delete itself.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @com.google.firebase.database.Exclude
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    @com.google.firebase.database.Exclude
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    @Override
    @com.google.firebase.database.Exclude
    public boolean equals(Object obj) {

        if (obj == this) return true;
        if (!(obj instanceof lista)) return false;

        // Each compared field counts as equal when both sides are null or when equals holds.
        lista other = (lista) obj;
        // Dates, udate, uestado and id_usr are not compared.
        return (this.id_lista!=null? this.id_lista.equals(other.id_lista) : other.id_lista==null ) &&
                (this.id_est!=null? this.id_est.equals(other.id_est) : other.id_est==null ) &&
                (this.dnombre!=null? this.dnombre.equals(other.dnombre) : other.dnombre==null ) &&
                (this.orden!=null? this.orden.equals(other.orden) : other.orden==null ) &&
                (this.cestado!=null? this.cestado.equals(other.cestado) : other.cestado==null );

    }

    @Override
    @com.google.firebase.database.Exclude
    public int hashCode() {
        // Uses exactly the fields compared in equals, so equal objects hash alike.
        int hash = (this.id_lista!=null? this.id_lista.hashCode() : 0 );
        // Standard 31-multiplier chain. With only id_lista set (hash h) and the rest null, the
        // result is h·31⁴.
        hash = 31 * hash + (this.id_est!=null? this.id_est.hashCode() : 0 );
        hash = 31 * hash + (this.dnombre!=null? this.dnombre.hashCode() : 0 );
        hash = 31 * hash + (this.orden!=null? this.orden.hashCode() : 0 );
        hash = 31 * hash + (this.cestado!=null? this.cestado.hashCode() : 0 );
        return hash;
    }
    // KEEP METHODS END

}
