/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package es.valvavex.mylistacloud;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "es.valvavex.mylistacloud.permission.C2D_MESSAGE";
	}
}
