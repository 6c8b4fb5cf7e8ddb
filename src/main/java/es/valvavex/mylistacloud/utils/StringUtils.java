package es.valvavex.mylistacloud.utils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilidades de texto, fechas y cantidades.
 */
public class StringUtils {

	/**
	 * Número al inicio de una cantidad ("2", "1,5 kg") y el resto del texto.
	 */
	private static final Pattern CANTIDAD = Pattern.compile("^\\s*(\\d+(?:[.,]\\d+)?)(.*)$", Pattern.DOTALL);

	public static boolean isEmpty(final String texto) {
		return texto == null || texto.length() == 0;
	}

	public static boolean isEqual(final String texto1, final String texto2) {
		return (texto1 == null) ? texto2 == null : texto1.equals(texto2);
	}

	/**
	 * True si el texto es un entero (Integer.parseInt lo acepta), p. ej. un color "-65536".
	 */
	public static boolean isNumber(final String texto) {
		if (isEmpty(texto)) {
			return false;
		}
		try {
			Integer.parseInt(texto.trim());
			return true;
		} catch (final NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Fecha de hoy con el formato corto del teléfono.
	 */
	public static String getDatePhone() {
		return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
	}

	public static long getTimeInMilis() {
		return System.currentTimeMillis();
	}

	/**
	 * Suma valor al número con que empieza la cantidad y conserva el resto ("2 kg" -> "3 kg").
	 * Una cantidad vacía o sin número cuenta como 1, la cantidad por defecto.
	 */
	public static String incrementa(final String cantidad, final int valor) {
		return suma(cantidad, valor);
	}

	/**
	 * Resta valor al número de la cantidad sin bajar de 1 ("3 kg" -> "2 kg", "1" -> "1").
	 */
	public static String decrementa(final String cantidad, final int valor) {
		return suma(cantidad, -valor);
	}

	private static String suma(final String cantidad, final int valor) {
		final String texto = (cantidad == null) ? "" : cantidad.trim();
		final Matcher m = CANTIDAD.matcher(texto);
		String numero = "1";
		String resto = texto.length() > 0 ? " " + texto : "";
		if (m.matches()) {
			numero = m.group(1);
			resto = m.group(2);
		}
		final boolean coma = numero.indexOf(',') >= 0;
		BigDecimal total = new BigDecimal(numero.replace(',', '.')).add(BigDecimal.valueOf(valor));
		if (total.compareTo(BigDecimal.ONE) < 0) {
			total = BigDecimal.ONE;
		}
		final String sTotal = total.stripTrailingZeros().toPlainString();
		return (coma ? sTotal.replace('.', ',') : sTotal) + resto;
	}
}
