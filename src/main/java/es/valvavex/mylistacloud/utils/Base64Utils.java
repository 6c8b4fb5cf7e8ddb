package es.valvavex.mylistacloud.utils;

import android.util.Base64;

import java.io.IOException;

/**
 * Codifica en Base64 los bytes de las fotos de los artículos para guardarlos como texto.
 */
public class Base64Utils {

	public static byte[] decode(final String texto) throws IOException {
		try {
			return Base64.decode(texto, Base64.DEFAULT);
		} catch (final IllegalArgumentException e) {
			throw new IOException(e);
		}
	}

	public static String encodeBytes(final byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
