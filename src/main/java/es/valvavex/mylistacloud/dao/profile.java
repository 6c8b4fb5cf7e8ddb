/*
 * Holds one user profile that serves two stores at once: greenDAO maps it to the local PROFILE
 * table through profileDao, and Firebase Database serializes its properties that are not @Exclude,
 * ignoring unknown ones on read. A profile is built from a JSON response, from a cursor row
 * through the constructor that takes imagen, or by Firebase through the no-argument constructor
 * and setters. Once profileDao attaches it, __setDaoSession gives it a session, so update, delete,
 * refresh and getSharedUsuario can reach the database; before that they throw DaoException. The
 * avatar is kept as PNG bytes in imagen and can be filled by downloading the picture URL with
 * Picasso.
 */
package es.valvavex.mylistacloud.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.dao.DaoException;

import es.valvavex.mylistacloud.ui.widgets.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@IgnoreExtraProperties
public class profile {

    /**
     * Marker stored in picture by the JSON constructor when the response has no picture key.
     */
    @Exclude
    public static final String NO_PICTURE = "no_picture";
    @Exclude
    public static final String NO_LOCALE = "no_locale";
    /**
     * Marker stored in gender by the JSON constructor when the response has no gender key.
     */
    @Exclude
    public static final String NO_GENDER = "no_gender";
    // Estos datos se guardan en la DDBB
    private String id_usr;
    private String dnombre;
    private String email;
    private String picture;
    private String locale;
    private String gender;
    /**
     * Keys looked up in the JSON response; the display name comes from key "name" and the id from
     * key "id", not from the field names.
     */
    @Exclude
    private static final String LOCALE = "locale";
    @Exclude
    private static final String PICTURE = "picture";
    @Exclude
    private static final String DNOMBRE = "name";
    @Exclude
    private static final String GENDER = "gender";
    @Exclude
    private static final String ID_USR = "id";
    /**
     * PNG-encoded avatar bytes, stored locally in the IMAGEN column but left out of Firebase.
     */
    @Exclude private byte[] imagen;
    /**
     * Stored both in the local table and in Firebase.
     */
    private String cestado;
    private Long udate;
    private Integer uestado;
    /**
     * Serialized to Firebase but has no PROFILE column, so a local save and reload loses it; the
     * cursor constructor leaves it null.
     */
    private Map<String, Boolean> busqueda;
    /**
     * Cache for getSharedUsuario; null means not loaded yet or cleared by resetSharedUsuario.
     */
    @Exclude private List<shared> SharedUsuario;
    /**
     * UI selection flag, kept in neither store.
     */
    @Exclude private Boolean selected;
    @Exclude private transient DaoSession daoSession;
    @Exclude private transient profileDao myDao;

    /**
     * Lets Firebase create the object before filling it through the setters.
     */
    public profile(){

    }

    public profile(String id_usr) {
        this.id_usr = id_usr;
    }

    /**
     * Takes every field except imagen, including busqueda, which the cursor constructor does not
     * carry.
     */
    public profile(String id_usr, String dnombre, String email, String picture, String locale, String gender, String cestado, Long udate, Integer uestado, Map<String, Boolean> busqueda) {
        this.id_usr = id_usr;
        this.dnombre = dnombre;
        this.email = email;
        this.picture = picture;
        this.locale = locale;
        this.gender = gender;
        this.cestado = cestado;
        this.udate = udate;
        this.uestado = uestado;
        this.busqueda = busqueda;
    }

    /**
     * Parameters follow the PROFILE column order; profileDao.readEntity calls it to build a
     * profile from a cursor row, and busqueda stays null.
     */
    public profile(String id_usr, String dnombre, String email, String picture, String locale, String gender, byte[] imagen, String cestado, Long udate, Integer uestado) {
        this.id_usr = id_usr;
        this.dnombre = dnombre;
        this.email = email;
        this.picture = picture;
        this.locale = locale;
        this.gender = gender;
        this.imagen = imagen;
        this.cestado = cestado;
        this.udate = udate;
        this.uestado = uestado;
    }

    /**
     * Builds a profile from a JSON response. A missing picture becomes NO_PICTURE, a missing
     * locale becomes loc, and a missing gender becomes NO_GENDER. A missing id or name leaves the
     * field null, which later fails the NOT NULL columns.
     */
    public profile(JSONObject respuesta, String loc){
        // Each key is read in its own try block, so a missing key does not stop the rest; org.json
        // getString throws JSONException when the key is absent.
        try {
            setPicture(respuesta.getString(PICTURE));
        } catch (JSONException e) {
            setPicture(NO_PICTURE);
        }

        try {
            setId_usr(respuesta.getString(ID_USR));
        } catch (JSONException e) {
        }

        try {
            setLocale(respuesta.getString(LOCALE));
        } catch (JSONException e) {
            // Falls back to the caller's locale, not to a marker constant.
            setLocale(loc);
        }

        try {
            setDnombre(respuesta.getString(DNOMBRE));
        } catch (JSONException e) {
        }

        try {
            setGender(respuesta.getString(GENDER));
        } catch (JSONException e) {
            setGender(NO_GENDER);
        }
    }

    @Exclude
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Caches the profile DAO so the active-entity methods need no session lookup; passing null
        // detaches the entity.
        myDao = daoSession != null ? daoSession.getProfileDao() : null;
    }

    public String getId_usr() {
        return id_usr;
    }

    public void setId_usr(String id_usr) {
        this.id_usr = id_usr;
    }

    public String getDnombre() {
        return dnombre;
    }

    public void setDnombre(String dnombre) {
        this.dnombre = dnombre;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Exclude
    public byte[] getImagen() {
        return imagen;
    }

    @Exclude
    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
    }

    public String getCestado() {
        return cestado;
    }

    public void setCestado(String cestado) {
        this.cestado = cestado;
    }

    public  Long getUdate() {
        // Substitutes 0 for a null udate, so callers, bindValues and Firebase included, never see
        // null; an unset udate is stored as 0.
        return (udate == null) ? 0 : udate;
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

    public Map<String, Boolean> getBusqueda() {
        return busqueda;
    }

    public void setBusqueda(Map<String, Boolean> busqueda) {
        this.busqueda = busqueda;
    }

    @Exclude
    public Drawable getImagenDrawable() {
        // Decodes imagen on each call, so every call returns a new Drawable.
        return (imagen == null) ? null : byteToDrawable(imagen);
    }

    @Exclude
    public void setImagenDrawable(Drawable imagen) {
        // Encodes as PNG; a null Drawable clears imagen.
        this.imagen = drawableToByte(imagen);
    }

    @Exclude
    public void setDrawableImageView(Context mContext, final CircleImageView mImagen) {
        // With no cached bytes, downloads the picture URL into the view; otherwise shows the
        // cached bytes. Both paths call update, so the profile must be attached or DaoException is
        // thrown, on the download path inside the success callback.
        if (imagen == null) {
            Picasso.with(mContext).load(picture).into(mImagen, new Callback() {
                @Override
                public void onSuccess() {
                    // Captures what Picasso put into the view, stores it as PNG bytes and writes
                    // the row, so later calls take the cached branch and skip the download.
                    if (mImagen.getDrawable() != null) {
                        setImagenDrawable(mImagen.getDrawable());
                        update();
                    }
                }

                @Override
                public void onError() {

                }
            });
        } else {
            mImagen.setImageDrawable(byteToDrawable(imagen));
            update();
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    @Exclude
    public List<shared> getSharedUsuario() {
        // Queries only while the cache is empty; later calls return the same list until
        // resetSharedUsuario clears it.
        if (SharedUsuario == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            sharedDao targetDao = daoSession.getSharedDao();
            // Loads the shared rows whose id_usr equals this profile's key.
            List<shared> SharedUsuarioNew = targetDao._queryProfile_SharedUsuario(id_usr);
            synchronized (this) {
                // If another thread filled the cache while this one queried, the earlier list is
                // kept and this result is dropped.
                if(SharedUsuario == null) {
                    SharedUsuario = SharedUsuarioNew;
                }
            }
        }
        return SharedUsuario;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Exclude
    public synchronized void resetSharedUsuario() {
        SharedUsuario = null;
    }

    /** Convenient call for {#link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Exclude
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {#link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @Exclude
    public void update() {
        // Writes every column through bindValues, so all fields must be current and dnombre and
        // email non-null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {#link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    @Exclude
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Exclude
    public byte[] drawableToByte (Drawable dw) {
        if (dw == null) {
            return null;
        } else {
            // Only a BitmapDrawable is accepted; any other Drawable type throws ClassCastException
            // at this cast.
            Bitmap b = ((BitmapDrawable) dw).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 70, stream);
            return stream.toByteArray();
        }
    }

    @Exclude
    public Drawable byteToDrawable(byte[] b) {
        if (b == null)
            return null;
        else
            return new BitmapDrawable(BitmapFactory.decodeByteArray(b, 0, b.length));
    }

    @Exclude
    public Boolean isSelected() {
        return selected;
    }

    @Exclude
    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    @Exclude @Override
    public boolean equals(Object o) {
        // Compares only the seven text fields; imagen, udate, uestado, busqueda and selected are
        // ignored, so two profiles differing only in avatar or udate are equal.
        if (this == o) return true;
        if (!(o instanceof profile)) return false;

        profile profile = (profile) o;

        if (id_usr != null ? !id_usr.equals(profile.id_usr) : profile.id_usr != null) return false;
        if (dnombre != null ? !dnombre.equals(profile.dnombre) : profile.dnombre != null)
            return false;
        if (email != null ? !email.equals(profile.email) : profile.email != null) return false;
        if (picture != null ? !picture.equals(profile.picture) : profile.picture != null)
            return false;
        if (locale != null ? !locale.equals(profile.locale) : profile.locale != null)
            return false;
        if (gender != null ? !gender.equals(profile.gender) : profile.gender != null)
            return false;
        return !(cestado != null ? !cestado.equals(profile.cestado) : profile.cestado != null);
    }

    @Exclude @Override
    public int hashCode() {
        // Hashes the same seven fields as equals, in the same order, so equal profiles get equal
        // hashes.
        int result = id_usr != null ? id_usr.hashCode() : 0;
        result = 31 * result + (dnombre != null ? dnombre.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (picture != null ? picture.hashCode() : 0);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        result = 31 * result + (cestado != null ? cestado.hashCode() : 0);
        return result;
    }
}
