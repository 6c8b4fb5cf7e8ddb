package es.valvavex.mylistacloud.ui.base;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserInfo;

import es.valvavex.mylistacloud.DataBase;
import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.profile;
import es.valvavex.mylistacloud.utils.PrefUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

/**
 * Base de todas las Activity: acceso a la sesión de datos y al perfil del usuario conectado, que
 * guarda la aplicación DataBase.
 */
public abstract class BaseMLCActivity extends AppCompatActivity {

	public DaoSession getDaoSession() {
		return ((DataBase) this.getApplication()).getDaoSession();
	}

	public void setDaoSession(final DaoSession mDaoSession) {
		((DataBase) this.getApplication()).setDaoSession(mDaoSession);
	}

	/**
	 * Perfil del usuario conectado, nunca null. Se carga de la base de datos la primera vez (o si
	 * el usuario ha cambiado); si aún no existe se crea con los datos de la cuenta y el primer
	 * idioma de la lista.
	 */
	public profile getProfile() {
		final DataBase mDataBase = (DataBase) this.getApplication();
		final UserInfo mUser = FirebaseAuth.getInstance().getCurrentUser().getProviderData().get(1);
		final String sId = mUser.getUid();
		profile mProfile = mDataBase.getProfile();
		// Tras cerrar sesión el id guardado queda vacío, así que el perfil en memoria no vale.
		if (mProfile == null || !StringUtils.isEqual(sId, mProfile.getId_usr())
				|| !StringUtils.isEqual(sId, PrefUtils.getProfileId(this))) {
			mProfile = this.getDaoSession().getProfileDao().load(sId);
			if (mProfile == null) {
				final String sNombre = StringUtils.isEmpty(mUser.getDisplayName()) ? mUser.getEmail() : mUser.getDisplayName();
				mProfile = new profile(sId, sNombre, mUser.getEmail(), profile.NO_PICTURE,
						this.getResources().getStringArray(R.array.locale_list_values)[0], profile.NO_GENDER, "A",
						StringUtils.getTimeInMilis(), DaoSession.UESTADO_NO_SINCRO, null);
				this.getDaoSession().getProfileDao().insertOrReplace(mProfile);
			}
			PrefUtils.setProfileId(this, sId);
			mDataBase.setProfile(mProfile);
		}
		return mProfile;
	}

	public void setProfile(final profile mProfile) {
		((DataBase) this.getApplication()).setProfile(mProfile);
	}

	public void refresh() {
		((DataBase) this.getApplication()).refresh();
	}

	/**
	 * Graba la entidad, limpia la caché de la sesión y, si toca, sincroniza.
	 */
	public void insertAndRefresh(final Object entity) {
		this.getDaoSession().insertAndRefresh(this, entity);
	}

	public void showActionBar() {
		final ActionBar mActionBar = this.getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.show();
		}
	}
}
