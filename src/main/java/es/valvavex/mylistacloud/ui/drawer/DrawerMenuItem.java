/*
 * Plain holder for one drawer entry. Title and icon are fixed at construction, while type and
 * selection can be changed afterwards by the drawer code.
 */
package es.valvavex.mylistacloud.ui.drawer;

/**
 * Elemento del Navigation Drawer: título, icono, tipo (0 cabecera, 1 opción normal, 2 perfil),
 * si está seleccionado y un contador.
 */
public class DrawerMenuItem {

	private final int mTitle;
	private final int mIconRes;
	/**
	 * Starts as 1, a normal option, for the two-argument constructor.
	 */
	private int mType = 1;
	private boolean mSelected;
	private int mCounter;

	public DrawerMenuItem(final int title, final int iconRes) {
		this.mTitle = title;
		this.mIconRes = iconRes;
	}

	/**
	 * Chains to the two-argument constructor, then replaces the default type.
	 */
	public DrawerMenuItem(final int title, final int iconRes, final int type) {
		this(title, iconRes);
		this.mType = type;
	}

	public int getTitle() {
		return this.mTitle;
	}

	public int getIconRes() {
		return this.mIconRes;
	}

	public int getType() {
		return this.mType;
	}

	public void setType(final int type) {
		this.mType = type;
	}

	public boolean isSelected() {
		return this.mSelected;
	}

	public void setSelected(final boolean selected) {
		this.mSelected = selected;
	}

	public int getCounter() {
		return this.mCounter;
	}
}
