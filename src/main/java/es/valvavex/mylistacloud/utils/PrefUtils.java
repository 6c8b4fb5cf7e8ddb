/*
 * Keeps a handful of app-wide settings in the default SharedPreferences of whatever Context is
 * passed in, as static get/set pairs. Each pair reads and writes one key constant, so a getter
 * sees what its setter stored, even across Context instances of the same app. The class holds no
 * state of its own. A getter called before its setter returns a fixed default: an empty string,
 * false, true or 0, depending on the setting.
 */
package es.valvavex.mylistacloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

	/**
	 * Key strings are what is persisted on the device; renaming one makes the stored value
	 * unreachable and the getter fall back to its default.
	 */
	private static final String PREF_GCM_ID            = "pref_gcm_id";
	private static final String PREF_LOGIN             = "pref_login";
	private static final String PREF_FIRST_ACCESS      = "pref_first_access";
    private static final String PREF_PROFILE_ID        = "pref_profile_id";
    private static final String PREF_ADVERTISING       = "pref_advertising";
    private static final String PREF_UPDATE_DATE       = "pref_update_date";
    private static final String PREF_DOWNLOAD_LANGUAJE ="pref_download_languaje";
    private static final String PREF_ADVERTISING_DATE = "pref_advertising_date";


	/**
	 * Return languaje used for download
	 * @param context
	 */
	public static String isDownloadLanguaje(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
		// Returns the empty string, not null, when no language has been stored yet.
		return prefs.getString(PREF_DOWNLOAD_LANGUAJE, "");
	}
	
	/**
	 * Set languaje used for download
	 * @param context
	 */
	public static void setDownloadLanguaje(Context context, String valor) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a following getter in the same process already sees the new value.
		prefs.edit().putString(PREF_DOWNLOAD_LANGUAJE, valor).apply();
	}
	
	/**
	 * Return true if is the first access to app
	 *
	 * @param context
	 */
	public static boolean isFirstAccess(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
		// Defaults to true, so a fresh install counts as a first access until
		// setFirstAccess(context, false) is called.
		return prefs.getBoolean(PREF_FIRST_ACCESS, true);
	}
	
	/**
	 * Set whether it is the first access
	 *
	 * @param context
	 */
	public static void setFirstAccess(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(PREF_FIRST_ACCESS, value).apply();
	}
		
	/**
	 * 
	 * @param context
	 * @return stored advertising value
	 */
	public static long getAdvertising(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
		// Yields 0 when nothing was stored, so callers cannot tell an unset value from a stored 0.
		return prefs.getLong(PREF_ADVERTISING, 0);
	}
	
	/**
	 * Set Advertising
	 * @param context
	 */
	public static void setAdvertising(Context context, long valor) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putLong(PREF_ADVERTISING, valor).apply();
	}

	/**
	 * Get advertising date
	 * @param context
	 * @return Date
	 */
	public static long getAdvertisingDate(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Same 0 default as the other long settings; an unset date reads as 0.
		return prefs.getLong(PREF_ADVERTISING_DATE, 0);
	}

	/**
	 * Stores the advertising date under its own key, separate from the advertising value kept by
	 * setAdvertising.
	 */
	public static void setAdvertisingDate(Context context, long valor){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putLong(PREF_ADVERTISING_DATE, valor).apply();
	}
	
	/**
	 * Get update date
	 * @param context
	 * @return Date
	 */
	public static long getUpdateDate(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
		// Returns 0 until setUpdateDate has run once.
		return prefs.getLong(PREF_UPDATE_DATE, 0);
	}
	
	/**
	 * Set update date
	 * @param context
	 */
	public static void setUpdateDate(Context context, long valor) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putLong(PREF_UPDATE_DATE, valor).apply();
	}
	
	/**
	 * @param context
	 * @return true if logged in
	 */
	public static boolean isLogged(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false, so a user counts as not logged in until setLogged(context, true) is
		// stored.
		return prefs.getBoolean(PREF_LOGIN, false);
	}
	
	/**
	 * Set login
	 * @param context
	 */
	public static void setLogged(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(PREF_LOGIN, value).apply();
	}
	
	public static String getGCMId(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
		// An empty string means no id has been saved yet.
		return prefs.getString(PREF_GCM_ID, "");
	}
	
	public static void setGCMId(Context context, String estado) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Whatever string is passed is stored as the id, replacing any earlier one.
		prefs.edit().putString(PREF_GCM_ID, estado).apply();
	}

    public static void setProfileId(Context context, String profile_id){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(PREF_PROFILE_ID, profile_id).apply();
    }

    public static String getProfileId(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string when no profile id has been stored.
        return prefs.getString(PREF_PROFILE_ID, "");
    }
}
