/*
 * Holds one sharing record that ties a list, by id_lista, to a user profile, by id_usr, together
 * with id_usr_admin, fh_ini and the cestado, udate and uestado fields, stored locally through
 * sharedDao and in Firebase. The lista and profile objects are loaded lazily through the attached
 * DaoSession and cached next to the key they were loaded for, so changing an id field makes the
 * next getter reload. The relation getters and update, delete and refresh need __setDaoSession to
 * have run first; otherwise they throw DaoException. profile.getSharedUsuario finds these records
 * by id_usr.
 */
package es.valvavex.mylistacloud.dao;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import de.greenrobot.dao.DaoException;

@IgnoreExtraProperties
public class shared {

    // Guardado en la DDBB
    private String pk_shared;
    private String id_lista;
    private String id_usr;
    private String id_usr_admin;
    private Long   fh_ini;

    private String cestado;
    private Long   udate;
    private Integer uestado;

    /**
     * Cached targets of the to-one relations, left out of Firebase so only the id fields are
     * serialized.
     */
    @Exclude
    private lista lista;
    @Exclude
    private profile profile;
    @Exclude
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @Exclude
    private transient sharedDao myDao;
    /**
     * Key the cached object was loaded for; when it differs from the current id field, the next
     * getter reloads.
     */
    @Exclude
    private String lista__resolvedKey;

    @Exclude
    private String profile__resolvedKey;


    /**
     * Lets Firebase create the object before filling it through the setters.
     */
    public shared() {
    }

    public shared(String pk_shared) {
        this.pk_shared = pk_shared;
    }

    /**
     * Takes the stored fields only; the relation caches start empty and fill on the first getter
     * call.
     */
    public shared(String pk_shared, String id_lista, String id_usr, String id_usr_admin, Long fh_ini, String cestado, Long udate, Integer uestado) {
        this.pk_shared = pk_shared;
        this.id_lista = id_lista;
        this.id_usr = id_usr;
        this.id_usr_admin = id_usr_admin;
        this.fh_ini = fh_ini;
        this.cestado = cestado;
        this.udate = udate;
        this.uestado = uestado;
    }

    @Exclude
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Caches the shared DAO for update, delete and refresh; null detaches the entity.
        myDao = daoSession != null ? daoSession.getSharedDao() : null;
    }

    public String getPk_shared() {
        return pk_shared;
    }

    public void setPk_shared(String pk_shared) {
        this.pk_shared = pk_shared;
    }

    public String getId_lista() {
        return id_lista;
    }

    public void setId_lista(String id_lista) {
        this.id_lista = id_lista;
    }

    public String getId_usr() {
        return id_usr;
    }

    public void setId_usr(String id_usr) {
        this.id_usr = id_usr;
    }

    public String getId_usr_admin() {
        return id_usr_admin;
    }

    public void setId_usr_admin(String id_usr_admin) {
        this.id_usr_admin = id_usr_admin;
    }

    public Long getFh_ini() {
        return fh_ini;
    }

    public void setFh_ini(Long fh_ini) {
        this.fh_ini = fh_ini;
    }

    public String getCestado() {
        return cestado;
    }

    public void setCestado(String cestado) {
        this.cestado = cestado;
    }

    public Long getUdate() {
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

    /** To-one relationship, resolved on first access. */
    @Exclude
    public lista getLista() {
        // Reads id_lista once, so the same value is used for the load and recorded as the resolved
        // key.
        String __key = this.id_lista;
        if (lista__resolvedKey == null || lista__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            listaDao targetDao = daoSession.getListaDao();
            // greenDAO's load returns null when no list has that key, and that null is cached
            // under the key.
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
        // Null is rejected, as the exception message states; a non-null list also copies its id
        // into id_lista so field and cache agree.
        if (lista == null) {
            throw new DaoException("To-one property 'id_lista' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.lista = lista;
            id_lista = lista.getId_lista();
            lista__resolvedKey = id_lista;
        }
    }

    /** To-one relationship, resolved on first access. */
    @Exclude
    public profile getProfile() {
        // With a null id_usr the resolved key is recorded as null, so every call queries again.
        String __key = this.id_usr;
        if (profile__resolvedKey == null || profile__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            profileDao targetDao = daoSession.getProfileDao();
            profile profileNew = targetDao.load(__key);
            synchronized (this) {
                profile = profileNew;
                profile__resolvedKey = __key;
            }
        }
        return profile;
    }

    @Exclude
    public void setProfile(profile profile) {
        synchronized (this) {
            this.profile = profile;
            // Unlike setLista, null is accepted and clears id_usr and the resolved key.
            id_usr = profile == null ? null : profile.getId_usr();
            profile__resolvedKey = id_usr;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Exclude
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @Exclude
    public void update() {
        // Writes every column through sharedDao; the record must be attached.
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

    @Exclude @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof shared)) return false;

        shared shared = (shared) o;

        // Compares the key, both user ids, id_lista and cestado; fh_ini, udate, uestado and the
        // cached relations are ignored.
        if (pk_shared != null ? !pk_shared.equals(shared.pk_shared) : shared.pk_shared != null) return false;
        if (id_lista != null ? !id_lista.equals(shared.id_lista) : shared.id_lista != null) return false;
        if (id_usr != null ? !id_usr.equals(shared.id_usr) : shared.id_usr != null) return false;
        if (id_usr_admin != null ? !id_usr_admin.equals(shared.id_usr_admin) : shared.id_usr_admin != null) return false;
        return !(cestado != null ? !cestado.equals(shared.cestado) : shared.cestado != null);
    }

    @Exclude @Override
    public int hashCode() {
        // Hashes the same five fields as equals, in the same order, so equal records get equal
        // hashes.
        int result = pk_shared != null ? pk_shared.hashCode() : 0;
        result = 31 * result + (id_lista != null ? id_lista.hashCode() : 0);
        result = 31 * result + (id_usr != null ? id_usr.hashCode() : 0);
        result = 31 * result + (id_usr_admin != null ? id_usr_admin.hashCode() : 0);
        result = 31 * result + (cestado != null ? cestado.hashCode() : 0);
        return result;
    }
}
