/*
 * Holds one establishment record that is both a greenDAO entity and an object mapped by the
 * Firebase Realtime Database client. The Firebase annotations keep the DAO session, the cached DAO
 * and the lazy list relation out of Firebase data, and let unknown fields in incoming data be
 * ignored. Once __setDaoSession attaches it, delete, update and refresh forward to the
 * establishment DAO, and getListasEstablecimiento loads the related lista rows by id_est on first
 * use and caches them until reset. Equality and hashing cover only the descriptive fields.
 */
package es.valvavex.mylistacloud.dao;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Unknown keys in Firebase data are skipped during mapping instead of being reported.
 */
@IgnoreExtraProperties
public class  establecimiento {

 //----------------------------------------------------------------------------------------------- Atributos
    private String id_est;

    private String dnombre;
    private String color;
    private Long fh_alta;
    private Long fh_baja;

    private String cestado;
    private Long udate;
    private Integer uestado;

    /**
     * Set only by the nine-argument constructor or setId_usr; the eight-argument constructor
     * leaves it null.
     */
    private String id_usr;

@Exclude private transient DaoSession daoSession;

@Exclude private transient establecimientoDao myDao;

/**
 * Cache for the to-many relation; null means not loaded yet or reset.
 */
@Exclude private List<lista> ListasEstablecimiento;

    /**
     * Firebase needs a no-argument constructor to build instances from database data.
     */
    public establecimiento() {
    }

    public establecimiento(String id_est) {
        this.id_est = id_est;
    }

    public establecimiento(String id_est, String dnombre, String color, Long fh_alta, Long fh_baja, String cestado, Long udate, Integer uestado) {
        this.id_est = id_est;
        this.dnombre = dnombre;
        this.color = color;
        this.fh_alta = fh_alta;
        this.fh_baja = fh_baja;
        this.cestado = cestado;
        this.udate = udate;
        this.uestado = uestado;
    }

    public establecimiento(String id_est, String dnombre, String color, Long fh_alta, Long fh_baja, String cestado, Long udate, Integer uestado, String id_usr) {
        this.id_est = id_est;
        this.dnombre = dnombre;
        this.color = color;
        this.fh_alta = fh_alta;
        this.fh_baja = fh_baja;
        this.cestado = cestado;
        this.udate = udate;
        this.uestado = uestado;
        this.id_usr = id_usr;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Exclude
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and delete, update and refresh then
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getEstablecimientoDao() : null;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Long getFh_alta() {
        return fh_alta;
    }

    public void setFh_alta(Long fh_alta) {
        this.fh_alta = fh_alta;
    }

    public Long getFh_baja() {
        return fh_baja;
    }

    public void setFh_baja(Long fh_baja) {
        this.fh_baja = fh_baja;
    }

    public String getCestado() {
        return cestado;
    }

    public void setCestado(String cestado) {
        this.cestado = cestado;
    }

    public Long getUdate() {
        // A missing timestamp is reported as 0 rather than null, so callers can compare it
        // numerically; the stored field itself stays null.
        if (udate == null)
            return (0L);
        else
            return udate;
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
   @Exclude
    public List<lista> getListasEstablecimiento() {
        if (ListasEstablecimiento == null) {
            // Loading the relation needs an attached session; a detached entity throws before any
            // query runs.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            listaDao targetDao = daoSession.getListaDao();
            // The query runs outside the lock, so two threads on first access may both query; only
            // the first result stored is kept and returned to every later caller.
            List<lista> ListasEstablecimientoNew = targetDao._queryEstablecimiento_ListasEstablecimiento(id_est);
            synchronized (this) {
                if(ListasEstablecimiento == null) {
                    ListasEstablecimiento = ListasEstablecimientoNew;
                }
            }
        }
        return ListasEstablecimiento;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Exclude
    public synchronized void resetListasEstablecimiento() {
        // Synchronized like the assignment above, so a reset cannot interleave with a lazy load
        // storing its result.
        ListasEstablecimiento = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Exclude
    public void delete() {
        // Same precondition as the relation getter: the entity must have been attached through
        // __setDaoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @Exclude
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    @Exclude
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    @Exclude
    public boolean equals(Object o) {

        if (this == o) return true;

        // instanceof lets a subclass instance compare equal, and a null o gives false.
        if (o instanceof establecimiento)
        {
            establecimiento that = (establecimiento) o;

            // udate, uestado and id_usr are left out, so objects that differ only in them are equal.
            if (id_est != null ? !id_est.equals(that.id_est) : that.id_est != null) return false;
            if (dnombre != null ? !dnombre.equals(that.dnombre) : that.dnombre != null) return false;
            if (color != null ? !color.equals(that.color) : that.color != null) return false;
            if (fh_alta != null ? !fh_alta.equals(that.fh_alta) : that.fh_alta != null) return false;
            if (fh_baja != null ? !fh_baja.equals(that.fh_baja) : that.fh_baja != null) return false;
            if (cestado != null ? !cestado.equals(that.cestado) : that.cestado != null) return false;

            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    @Exclude
    public int hashCode() {
        int result;
        // Hashes exactly the six fields equals compares, in the same order, so equal objects
        // always get the same hash.
        result = (id_est != null ? id_est.hashCode() : 0);
        result = 31 * result + (dnombre != null ? dnombre.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (fh_alta != null ? fh_alta.hashCode() : 0);
        result = 31 * result + (fh_baja != null ? fh_baja.hashCode() : 0);
        result = 31 * result + (cestado != null ? cestado.hashCode() : 0);
        return result;
    }
}
