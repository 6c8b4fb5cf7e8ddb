/*
 * Immutable pair of resource ids, a title string and an icon drawable, that MLCMenuAdapter reads
 * for each popup row.
 */
package es.valvavex.mylistacloud.ui.menu;

/**
 * Fila del menú emergente: título e icono.
 */
public class MLCMenuItem {

	private final int mTitle;
	private final int mIconRes;

	public MLCMenuItem(final int title, final int iconRes) {
		this.mTitle = title;
		this.mIconRes = iconRes;
	}

	public int getTitle() {
		return this.mTitle;
	}

	public int getIconRes() {
		return this.mIconRes;
	}
}
