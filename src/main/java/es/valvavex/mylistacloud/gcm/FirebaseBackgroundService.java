package es.valvavex.mylistacloud.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import es.valvavex.mylistacloud.utils.DataBaseUtils;

/**
 * Servicio de sincronización: al crearse engancha la escucha de la nube (listas compartidas,
 * catálogo y perfiles) y en cada arranque sube la copia de seguridad de los datos locales.
 */
public class FirebaseBackgroundService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		DataBaseUtils.addInitialListener(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		DataBaseUtils.sincronize(this);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}
}
