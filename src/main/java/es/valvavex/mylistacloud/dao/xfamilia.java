package es.valvavex.mylistacloud.dao;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import de.greenrobot.dao.DaoException;

import java.util.List;

@IgnoreExtraProperties
public class xfamilia {

    private String id_familia;
    
    private String dnombre;
    
    private String color;
    
    private Long udate;
    
    private Integer uestado;

    @Exclude
    private List<xarticulo> ArticulosFamilia;

    /** Used to resolve relations */
	@Exclude
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
	@Exclude
    private transient xfamiliaDao myDao;

	/**
	 * id_usr has no column in XFAMILIA, so it is never stored by xfamiliaDao and reads back as
	 * null from the database.
	 */
	private String id_usr;

    public xfamilia() {
		super();
    }

    public xfamilia(String id_familia) {
        this.id_familia = id_familia;
    }

    public xfamilia(String id_familia, String dnombre, String color, Long udate, Integer uestado) {
        this.id_familia = id_familia;
        this.dnombre = dnombre;
        this.color = color;
		this.udate = udate;
        this.uestado = uestado;
    }

	public xfamilia(String id_familia, String dnombre, String color, Long udate, Integer uestado, String id_usr) {
		this.id_familia = id_familia;
		this.dnombre = dnombre;
		this.color = color;
		this.udate = udate;
		this.uestado = uestado;
		this.id_usr = id_usr;
	}

	@Exclude /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also detaches myDao, so delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getXfamiliaDao() : null;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Long getUdate() {
		// A null udate is reported as 0, so getUdate never returns null even though the column
		// allows NULL.
		if ( udate == null) {
			return 0L;
		} else {
			return udate;
		}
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

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
	@Exclude
    public List<xarticulo> getArticulosFamilia() {
        // The query runs outside the lock; if two threads race, the first result assigned is kept
        // and the other is discarded.
        if (ArticulosFamilia == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            xarticuloDao targetDao = daoSession.getXarticuloDao();
            List<xarticulo> ArticulosFamiliaNew = targetDao._queryXfamilia_ArticulosFamilia(id_familia);
            synchronized (this) {
                if(ArticulosFamilia == null) {
                    ArticulosFamilia = ArticulosFamiliaNew;
                }
            }
        }
        return ArticulosFamilia;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
	@Exclude
    public synchronized void resetArticulosFamilia() {
        ArticulosFamilia = null;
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

	@Override @Exclude
	public boolean equals(Object obj) {
		// Only id_familia, dnombre and color are compared; udate, uestado and id_usr are ignored.
		boolean iguales = false;
		if (this==obj) {
			iguales=true;
		} else {
			if (obj instanceof xfamilia) {
				xfamilia mi_obj = (xfamilia) obj;
				if ((this.id_familia!=null ? this.id_familia.equals(mi_obj.id_familia) : mi_obj.id_familia==null)
						&& (this.dnombre!=null ? this.dnombre.equals(mi_obj.dnombre) : mi_obj.dnombre==null)
						&& (this.color!=null? this.color.equals(mi_obj.color) : mi_obj.color==null )
				   ) {
					iguales=true;
				}
			}
		}
		return iguales;
	}
	

	@Override @Exclude
	public int hashCode() {
		// mi hascode esta basado en id_familia, dnombre y color ...
		int codigo ;
		// Built from the same fields as equals so that equal objects hash alike.
		codigo = (this.id_familia!=null) ? this.id_familia.hashCode() : 0;
		codigo = (31*codigo) + ((this.dnombre!=null) ? this.dnombre.hashCode() : 0);
		codigo = (31*codigo) + ((this.color!=null) ? this.color.hashCode() : 0);

		return codigo;
	}

}
