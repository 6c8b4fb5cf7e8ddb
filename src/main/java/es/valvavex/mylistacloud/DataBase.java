/*
 * Application subclass that serves as a process-wide holder. onCreate stores the instance in a
 * static field for getInstance, then opens a writable SQLite database through the DevOpenHelper
 * and wraps it in a DaoMaster and one DaoSession, which callers can fetch or replace. It also
 * keeps the current profile, which getLocale reads, a shared cache of typefaces loaded from
 * assets, and a static lookup from a family colour to a list background drawable. getInstance
 * returns null until onCreate has run.
 */
package es.valvavex.mylistacloud;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;

import es.valvavex.mylistacloud.dao.DaoMaster;
import es.valvavex.mylistacloud.dao.DaoSession;
import es.valvavex.mylistacloud.dao.profile;

import java.util.Hashtable;

public class DataBase extends Application {

	private static DataBase mDataBase = null;
	private static final Hashtable<String, Typeface> mCache = new Hashtable<String, Typeface>();
	private SQLiteDatabase mSQLiteDatabase;
	private DaoMaster mDaoMaster;
	private DaoSession mDaoSession;
	private profile mProfile;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before configureDatabase, so getInstance is non-null from this point on.
		DataBase.mDataBase = this;
		this.configureDatabase();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (this.mSQLiteDatabase.isOpen()) {
			this.mSQLiteDatabase.close();
			this.mSQLiteDatabase = null;
		}
	}

	private void configureDatabase() {
		// The database file name comes from the db_name_mlc string resource, and no cursor factory
		// is passed.
		final DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
				this, getString(R.string.db_name_mlc), null);
		this.mSQLiteDatabase = helper.getWritableDatabase();
		this.mDaoMaster = new DaoMaster(this.mSQLiteDatabase);
		this.mDaoSession = this.mDaoMaster.newSession();
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return this.mSQLiteDatabase;
	}

	public static DataBase getInstance() {
		return DataBase.mDataBase;
	}

	public DaoSession getDaoSession() {
		return this.mDaoSession;
	}

	public void setDaoSession(final DaoSession mDaoSession) {
		this.mDaoSession = mDaoSession;
	}

	public profile getProfile() {
		return this.mProfile;
	}

	public void setProfile(final profile mProfile) {
		this.mProfile = mProfile;
	}

	public void refresh() {
		// Clears the session's identity cache, so later loads read rows from the database instead
		// of returning cached entities.
		this.mDaoSession.clear();
	}

	public String getLocale() {
		// Returns null while no profile has been set.
		return (this.getProfile() == null ? null : this.getProfile()
				.getLocale());
	}

	public Typeface getTypeface(final String assetPath) {
		// Locks the static cache so the check and the put happen together, and concurrent callers
		// create each typeface at most once. A failed load returns null and caches nothing, so the
		// next call tries again.
		synchronized (DataBase.mCache) {
			if (!DataBase.mCache.containsKey(assetPath)) {
				try {
					final Typeface t = Typeface.createFromAsset(this.getAssets(),
							assetPath);
					DataBase.mCache.put(assetPath, t);
				} catch (final Exception e) {
					return null;
				}
			}
			return DataBase.mCache.get(assetPath);
		}
	}

	// Maps a family colour (ARGB int) to its list background drawable
	public static int getDrawableColor(final int mColor) {
		// Any colour not matched by a case below keeps this default drawable.
		int res = R.drawable.background_list_1;
		switch (mColor) {
		case -16738614:
			res = R.drawable.background_list_11;
			break;
		case -11387102:
			res = R.drawable.background_list_4;
			break;
		case -7090455:
			res = R.drawable.background_list_10;
			break;
		case -5531783:
			res = R.drawable.background_list_3;
			break;
		case -5329234:
			res = R.drawable.background_list_5;
			break;
		case -4330354:
			res = R.drawable.background_list_9;
			break;
		case -3162463:
			res = R.drawable.background_list_2;
			break;
		case -2143554:
			res = R.drawable.background_list_12;
			break;
		case -36748:
			res = R.drawable.background_list_8;
			break;
		case -29332:
			res = R.drawable.background_list_7;
			break;
		case -10936:
			res = R.drawable.background_list_6;
			break;
		default:
			break;
		}
		return res;
	}
}
