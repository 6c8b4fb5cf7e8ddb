package es.valvavex.mylistacloud.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Muestra y oculta el teclado en pantalla para una vista; una vista null no hace nada.
 */
public class KeyboardUtils {

	/**
	 * True si el teclado está activo para la vista (la vista con el foco).
	 */
	public static boolean isKeyboardShowed(final View view) {
		final InputMethodManager imm = getManager(view);
		return imm != null && imm.isActive(view);
	}

	public static void hideKeyboard(final View view) {
		final InputMethodManager imm = getManager(view);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(final View view) {
		final InputMethodManager imm = getManager(view);
		if (imm != null) {
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private static InputMethodManager getManager(final View view) {
		return (view == null) ? null
				: (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
