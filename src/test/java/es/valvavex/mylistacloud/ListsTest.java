/*
 * Robolectric tests that drive the list screens from the launcher activity on a phone layout, and
 * on a tablet layout where the qualifiers ask for one, then check the outcome in the local
 * database through dao() and in the remote mirror through cloud(). Before each test the same
 * catalogue and two shops are seeded, and each test adds its own lists, members and articles
 * before launching. The private helpers find a row by its text, open a list's long-press menu,
 * follow the activity just started, and fill and accept the name and shop form. Reads of results
 * go through load(), or clear the dao session first, so they see what the screens wrote.
 */
package es.valvavex.mylistacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.establecimiento;
import es.valvavex.mylistacloud.dao.lista;
import es.valvavex.mylistacloud.dao.shared;
import es.valvavex.mylistacloud.dao.xarticulo;
import es.valvavex.mylistacloud.dao.xfamilia;
import es.valvavex.mylistacloud.gcm.FirebaseBackgroundService;
import es.valvavex.mylistacloud.ui.ArticulosEditActivity;
import es.valvavex.mylistacloud.ui.ArticulosEditFragment;
import es.valvavex.mylistacloud.ui.EditListaActivity;
import es.valvavex.mylistacloud.ui.EditListaFragment;
import es.valvavex.mylistacloud.ui.EstablecimientoEditActivity;
import es.valvavex.mylistacloud.ui.ListasBuyActivity;
import es.valvavex.mylistacloud.ui.colorpicker.ColorPickerPalette;
import es.valvavex.mylistacloud.ui.menu.MenuFragmentDialog;
import es.valvavex.mylistacloud.utils.PrefUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does with lists, from the launcher, and the rules it rests on. */
public class ListsTest extends MLCTestBase {

	/**
	 * The user id the tests expect as the admin and member of the lists the screens create.
	 */
	private static final String ME = "local-user";
	/**
	 * Id of the shop named "Mercado", which the shop-picker helper selects.
	 */
	private static final String MINE = "Elocal-user_1";
	/**
	 * Id of the shop named "Supermercado", which the rename test treats as the built-in shop.
	 */
	private static final String DEFAULT = "Edefault_es_0000";

	/**
	 * Runs before every test, so each one starts with the same stored update date, one family, one
	 * article under it and two shops.
	 */
	@Before
	public void shopsAndMilk() {
		PrefUtils.setUpdateDate(app(), 1L);
		dao().insertOrReplace(new xfamilia("Fdefault_es_0000", "General", "-10936", 1L, 1));
		dao().insertOrReplace(new xarticulo("Adefault_es_0001", "Fdefault_es_0000", "Leche", 1L, "l", 0, 1L, 1));
		// The two shops differ in their last argument, 1 here and 0 for MINE, and in their colour
		// strings. The first test expects this colour to give the background_list_11 header.
		dao().insertOrReplace(new establecimiento(DEFAULT, "Supermercado", "-16738614", 1L, null, "A", 1L, 1));
		dao().insertOrReplace(new establecimiento(MINE, "Mercado", "-36748", 1L, null, "A", 1L, 0));
	}

	/**
	 * Estado "A" lists show on the home screen. The first test shows an "F" list does not, and the
	 * finish and duplicate tests show loadAllList leaves "F" lists out.
	 */
	private static void list(final String id, final String est, final String name, final String estado) {
		dao().insertOrReplace(new lista(id, est, name, 1L, null, 1L, estado, 1L, 0));
	}

	private static void member(final String pk, final String id, final String usr, final String admin) {
		dao().insertOrReplace(new shared(pk, id, usr, admin, 1L, "A", 1L, 0));
	}

	/**
	 * Every seeded article points at the one seeded catalogue article. Estado "P" marks it pending
	 * and "C" marks it done, as the finish tests assert.
	 */
	private static void art(final String pk, final String id, final String estado) {
		dao().insertOrReplace(new articulo(pk, id, "Adefault_es_0001", null, "2", null, null, 0, 1L, null, 1L, estado, 1L, 0));
	}

	/**
	 * Clears the session cache first, so the row is read back from the database rather than taken
	 * from an instance held since it was inserted.
	 */
	private static lista load(final String id) {
		dao().clear();
		return dao().getListaDao().load(id);
	}

	private static ListasBuyActivity home() {
		return launch().get();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views exist when the
	 * test reads them.
	 */
	private static ActivityController<ListasBuyActivity> launch() {
		return Robolectric.buildActivity(ListasBuyActivity.class).setup();
	}

	/** The sync service as the initial load starts it: backup push, then the live pull. */
	private static void sync() {
		Robolectric.buildService(FirebaseBackgroundService.class).create().startCommand(0, 1);
		advance(11000);
	}

	/** The row of a list on screen that shows this text, or null. */
	private static View row(final Activity activity, final int list, final String text) {
		// Lets pending UI work run first, so the rows are laid out before they are searched. Only
		// attached children are checked, and the first match wins.
		idle();
		final ViewGroup rows = activity.findViewById(list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (shows(rows.getChildAt(i), text)) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	private static View row(final Activity home, final String text) {
		return row(home, R.id.listasbuy_listas, text);
	}

	/** Long-presses a list of the lists home and picks an entry of its menu. */
	private static void menu(final ListasBuyActivity home, final String name, final int item) {
		row(home, name).performLongClick();
		idle();
		// The menu dialog belongs to the lists fragment in content_frame, so it is looked up in
		// that fragment's child manager. A missing row or dialog makes this throw.
		final Fragment lists = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		final MenuFragmentDialog menu = (MenuFragmentDialog) lists.getChildFragmentManager().findFragmentByTag(MenuFragmentDialog.TAG);
		((ListView) menu.getDialog().findViewById(R.id.menu_list)).performItemClick(null, item, item);
		idle();
	}

	/**
	 * Takes the intent the activity just started and checks its target. It then builds the target
	 * with that same intent, so extras such as the list id carry over. Each call uses up one
	 * started intent.
	 */
	private static <T extends Activity> T next(final Activity from, final Class<T> type) {
		final Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * A null argument leaves that field as it stands, so a caller can change only the name or only
	 * the shop before accepting.
	 */
	private static void type(final Activity activity, final String name, final String shop) {
		idle();
		if (name != null) {
			((EditText) activity.findViewById(R.id.newlistas_nombre)).setText(name);
		}
		if (shop != null) {
			((EditText) activity.findViewById(R.id.newlistas_establecimiento)).setText(shop);
		}
		shadowOf(activity).clickMenuItem(R.id.action_accept);
		idle();
	}

	/** Types a title, picks "Mercado" in the shop picker and accepts the form it comes back to. */
	private static void pick(final Activity activity, final String name) {
		idle();
		((EditText) activity.findViewById(R.id.newlistas_nombre)).setText(name);
		// The shop list opens inside the same activity, so its rows are found on that activity.
		// Mercado is selected by its position in the list. The final accept sends no text, to show
		// that the returning form still holds the typed title.
		activity.findViewById(R.id.articulosedit_button).performClick();
		final View mercado = row(activity, R.id.establecimientoslist_listas, "Mercado");
		final ListView shops = activity.findViewById(R.id.establecimientoslist_listas);
		shops.performItemClick(mercado, shops.getPositionForView(mercado), 0);
		type(activity, null, null);
	}

	private static EditListaActivity fromDrawer(final ListasBuyActivity home) {
		final ListView drawer = home.findViewById(R.id.left_drawer);
		// Drawer position 2 opens the new-list form, as the check in next() asserts.
		drawer.performItemClick(drawer.getChildAt(2), 2, 2);
		return next(home, EditListaActivity.class);
	}

	@Test
	public void myListsAreGroupedByShopInTheShopsColour() {
		list("L1", DEFAULT, "Semana", "A");
		list("L2", MINE, "Fruta", "A");
		list("L3", DEFAULT, "Vieja", "F");
		final ListasBuyActivity home = home();

		// Each shop header takes a background chosen from the shop. Row positions show that a
		// header comes right before its lists, and the finished list "Vieja" is not shown.
		assertEquals(R.drawable.background_list_8, shadowOf(row(home, "Mercado").getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.background_list_11, shadowOf(row(home, "Supermercado").getBackground()).getCreatedFromResId());
		final ListView rows = home.findViewById(R.id.listasbuy_listas);
		assertEquals(rows.getPositionForView(row(home, "Mercado")) + 1, rows.getPositionForView(row(home, "Fruta")));
		assertEquals(rows.getPositionForView(row(home, "Supermercado")) + 1, rows.getPositionForView(row(home, "Semana")));
		assertNull(row(home, "Vieja"));
	}

	@Test
	public void aNewListFromTheMenuMakesItsNewShopAndOpensTheArticles() {
		final ActivityController<ListasBuyActivity> launcher = launch();
		final ListasBuyActivity home = launcher.get();
		shadowOf(home).clickMenuItem(R.id.action_new);
		final EditListaActivity edit = next(home, EditListaActivity.class);
		// "Frutería" is not a seeded shop, so accepting must create that shop along with the list.
		type(edit, "Cena", "Frutería");
		advance(6000);

		final List<lista> all = dao().getListaDao().loadAllList();
		assertEquals(1, all.size());
		final lista cena = all.get(0);
		assertEquals("Cena", cena.getDnombre());
		assertEquals("Frutería", cena.getEstablecimiento().getDnombre());
		assertEquals(ME, cena.getUsuariosLista().get(0).getId_usr_admin());
		// Accepting starts the article editor with the new list's id under the R.string.id extra.
		assertEquals(cena.getId_lista(), shadowOf(edit).getNextStartedActivity().getStringExtra(app().getString(R.string.id)));
		assertEquals("Frutería", cloud("establecimiento/" + cena.getId_est() + "/dnombre").getValue());
		assertEquals(cena.getId_est(), cloud("lista/" + cena.getId_lista() + "/id_est").getValue());
		assertTrue(cloud("lista/" + cena.getId_lista() + "/shareds/" + ME).exists());
		// Pausing and resuming the home makes it show the new list.
		launcher.pause().resume();
		assertNotNull(row(home, "Cena"));
	}

	@Test
	public void aNewListFromTheDrawerTakesItsShopFromThePicker() {
		pick(fromDrawer(home()), "Cena");

		final lista cena = dao().getListaDao().loadAllList().get(0);
		assertEquals("Cena", cena.getDnombre());
		assertEquals(MINE, cena.getId_est());
	}

	@Test
	public void renameAListAndChangeItsShopWithTheSyncRunning() {
		list("L1", DEFAULT, "Semana", "A");
		final ListasBuyActivity home = home();
		// The sync service is started before the edit, so the rename and the shop change are
		// written while it runs. The cloud checks show they are not overwritten.
		sync();
		menu(home, "Semana", 0);
		final ArticulosEditActivity edit = next(home, ArticulosEditActivity.class);
		shadowOf(edit).clickMenuItem(R.id.action_edit_title);
		idle();
		// The title form opens with the list's current shop already filled in.
		assertEquals("Supermercado", ((EditText) edit.findViewById(R.id.newlistas_establecimiento)).getText().toString());
		type(edit, "Finde", "Mercado");
		advance(6000);

		// After accepting, the editor goes back to the article fragment and does not finish.
		assertTrue(edit.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ArticulosEditFragment);
		assertEquals("Finde", load("L1").getDnombre());
		assertEquals(MINE, load("L1").getId_est());
		assertEquals("Finde", cloud("lista/L1/dnombre").getValue());
		assertEquals(MINE, cloud("lista/L1/id_est").getValue());
	}

	@Test
	public void renameAListThenPickItsShopKeepsTheTypedName() {
		list("L1", DEFAULT, "Fiesta cumple", "A");
		final ListasBuyActivity home = home();
		menu(home, "Fiesta cumple", 0);
		final ArticulosEditActivity edit = next(home, ArticulosEditActivity.class);
		shadowOf(edit).clickMenuItem(R.id.action_edit_title);
		// The title is typed before the picker opens. The assertion checks that coming back from
		// the picker does not restore the old name.
		pick(edit, "Fiesta de Lucía");

		assertEquals("Fiesta de Lucía", load("L1").getDnombre());
		assertEquals(MINE, load("L1").getId_est());
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void twoPanesRenameAListThenPickItsShopKeepsTheTypedName() {
		list("L1", DEFAULT, "Fiesta cumple", "A");
		final ListasBuyActivity home = home();
		menu(home, "Fiesta cumple", 0);
		shadowOf(home).clickMenuItem(R.id.action_edit_title);
		pick(home, "Fiesta de Lucía");

		assertEquals("Fiesta de Lucía", load("L1").getDnombre());
		assertEquals(MINE, load("L1").getId_est());
	}

	@Test
	public void finishAListWithoutANewOne() {
		list("L1", DEFAULT, "Semana", "A");
		art("A1", "L1", "P");
		final ListasBuyActivity home = home();
		menu(home, "Semana", 2);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();

		assertEquals("F", load("L1").getCestado());
		// The finished list no longer counts in loadAllList, and it leaves the home screen and the
		// cloud copy marked "F".
		assertEquals(0, dao().getListaDao().loadAllList().size());
		assertNull(row(home, "Semana"));
		assertEquals("F", cloud("lista/L1/cestado").getValue());
	}

	@Test
	public void finishAListAndMakeANewOneOfWhatIsLeft() {
		list("L1", DEFAULT, "Semana", "A");
		art("A1", "L1", "P");
		art("A2", "L1", "C");
		final ListasBuyActivity home = home();
		menu(home, "Semana", 2);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("F", load("L1").getCestado());
		assertEquals("C", dao().getArticuloDao().load("A1").getCestado());
		final lista rest = dao().getListaDao().loadAllList().get(0);
		assertEquals("Resto de Semana", rest.getDnombre());
		assertEquals(DEFAULT, rest.getId_est());
		final List<articulo> left = rest.getArticulosLista();
		assertEquals(1, left.size());
		assertEquals("P", left.get(0).getCestado());
		assertEquals(ME, rest.getUsuariosLista().get(0).getId_usr());
		assertNotNull(row(home, "Resto de Semana"));
		assertEquals("Resto de Semana", cloud("lista/" + rest.getId_lista() + "/dnombre").getValue());
	}

	@Test
	public void deleteAListFromItsLongPressMenu() {
		list("L1", DEFAULT, "Semana", "A");
		member("S1", "L1", ME, ME);
		final ListasBuyActivity home = home();
		// Deleting marks both the list and the user's membership row "B", so no row is removed.
		menu(home, "Semana", 3);

		assertEquals("B", load("L1").getCestado());
		assertEquals("B", dao().getSharedDao().load("S1").getCestado());
		assertNull(row(home, "Semana"));
		assertEquals("B", cloud("lista/L1/cestado").getValue());
	}

	@Test
	public void leaveAListFromItsEditorMenu() {
		list("L1", DEFAULT, "Semana", "A");
		final ListasBuyActivity home = home();
		menu(home, "Semana", 0);
		final ArticulosEditActivity edit = next(home, ArticulosEditActivity.class);
		// Leaving from the editor marks the list "B" and sends the user back to the home screen.
		shadowOf(edit).clickMenuItem(R.id.action_remove);

		assertEquals("B", load("L1").getCestado());
		assertEquals(ListasBuyActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editAShopsNameAndColourFromItsGroupWithTheSyncRunning() {
		list("L2", MINE, "Fruta", "A");
		final ActivityController<ListasBuyActivity> launcher = launch();
		final ListasBuyActivity home = launcher.get();
		sync();
		// A long press on a shop header opens that shop's editor through next(), with the current
		// name already filled in.
		row(home, "Mercado").performLongClick();
		final EstablecimientoEditActivity edit = next(home, EstablecimientoEditActivity.class);
		idle();
		assertEquals("Mercado", ((EditText) edit.findViewById(R.id.establecimientoedit_nombre)).getText().toString());
		((EditText) edit.findViewById(R.id.establecimientoedit_nombre)).setText("Mercado Central");
		final ColorPickerPalette palette = edit.findViewById(R.id.establecimientoedit_colorpicker);
		((TableRow) palette.getChildAt(2)).getChildAt(2).performClick();
		edit.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		advance(6000);

		assertTrue(edit.isFinishing());
		dao().clear();
		final establecimiento shop = dao().getEstablecimientoDao().load(MINE);
		assertEquals("Mercado Central", shop.getDnombre());
		assertEquals("-16738614", shop.getColor());
		assertEquals("Mercado Central", cloud("establecimiento/" + MINE + "/dnombre").getValue());
		assertEquals("-16738614", cloud("establecimiento/" + MINE + "/color").getValue());
		launcher.pause().resume();
		assertEquals(R.drawable.background_list_11, shadowOf(row(home, "Mercado Central").getBackground()).getCreatedFromResId());
	}

	@Test
	public void renameTheBuiltInShopRenamesItsGroup() {
		list("L1", DEFAULT, "Semana", "A");
		final ActivityController<ListasBuyActivity> launcher = launch();
		final ListasBuyActivity home = launcher.get();
		row(home, "Supermercado").performLongClick();
		final EstablecimientoEditActivity edit = next(home, EstablecimientoEditActivity.class);
		idle();
		((EditText) edit.findViewById(R.id.establecimientoedit_nombre)).setText("Súper del barrio");
		edit.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		advance(6000);
		launcher.pause().resume();

		// The group header follows the new name. The list keeps the same shop id locally and in
		// the cloud.
		assertNotNull(row(home, "Súper del barrio"));
		assertNull(row(home, "Supermercado"));
		assertEquals(load("L1").getId_est(), cloud("lista/L1/id_est").getValue());
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void twoPanesLeaveAListFromTheSharePane() {
		list("L1", DEFAULT, "Semana", "A");
		final ListasBuyActivity home = home();
		menu(home, "Semana", 1);
		// On the tablet, index 1 opens the share pane inside the home. Leaving there, after
		// confirming, marks the list "B" while the home stays open.
		home.findViewById(R.id.share_button_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(home.isFinishing());
		assertEquals("B", load("L1").getCestado());
		assertNull(row(home, "Semana"));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void twoPanesMakeTwoNewListsInTheDetailPane() {
		final ListasBuyActivity home = home();
		shadowOf(home).clickMenuItem(R.id.action_new);
		type(home, "Cena", "Mercado");
		// After the first accept, the detail pane shows the article editor and the list row
		// appears.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.item_detail_container) instanceof ArticulosEditFragment);
		assertNotNull(row(home, "Cena"));

		shadowOf(home).clickMenuItem(R.id.action_new);
		idle();
		// A second new-list form must not keep the first list's name. The shop argument is null,
		// so the second list keeps whatever shop the form shows.
		assertNotEquals("Cena", ((EditText) home.findViewById(R.id.newlistas_nombre)).getText().toString());
		type(home, "Comida", null);
		assertEquals(2, dao().getListaDao().loadAllList().size());
		assertNotNull(row(home, "Comida"));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void twoPanesRenameAndLeaveAList() {
		list("L1", DEFAULT, "Semana", "A");
		final ListasBuyActivity home = home();
		menu(home, "Semana", 0);
		shadowOf(home).clickMenuItem(R.id.action_edit_title);
		idle();
		// The title form replaces the article editor in the detail pane. After accepting,
		// action_remove from the same pane leaves the renamed list.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.item_detail_container) instanceof EditListaFragment);
		type(home, "Finde", null);
		assertEquals("Finde", load("L1").getDnombre());
		assertNotNull(row(home, "Finde"));

		shadowOf(home).clickMenuItem(R.id.action_remove);
		assertEquals("B", load("L1").getCestado());
		assertNull(row(home, "Finde"));
	}

	@Test
	public void aBlankNameIsRefused() {
		final ListasBuyActivity home = home();
		shadowOf(home).clickMenuItem(R.id.action_new);
		final EditListaActivity edit = next(home, EditListaActivity.class);
		// A name of spaces only is refused. No list is saved, the shop count stays at the two
		// seeded shops, nothing is started and the form stays open.
		type(edit, "   ", "Frutería");

		assertEquals(0, dao().getListaDao().loadAll().size());
		assertEquals(2, dao().getEstablecimientoDao().loadAll().size());
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void aDuplicateNameGetsTheCountOfListsNamedLikeIt() {
		list("L1", DEFAULT, "Semana", "A");
		// "Semana" and "Semana(1)" both match the typed name, the second even though it is
		// finished. So the new list gets the suffix (2), and it comes second in loadAllList after
		// the active "Semana".
		list("L2", DEFAULT, "Semana(1)", "F");
		type(fromDrawer(home()), "Semana", null);

		assertEquals(2, dao().getListaDao().loadAllList().size());
		assertEquals("Semana(2)", dao().getListaDao().loadAllList().get(1).getDnombre());
	}

	@Test
	public void leavingAListDependsOnHowManyShareIt() {
		list("L0", DEFAULT, "Sin socios", "A");
		list("L1", DEFAULT, "Solo", "A");
		member("S1", "L1", ME, ME);
		art("A1", "L1", "P");
		list("L2", DEFAULT, "Juntos", "A");
		member("S2", "L2", ME, ME);
		member("S3", "L2", "otro", ME);
		art("A2", "L2", "P");

		// leaveList is called directly for three cases: no membership rows, only the current user,
		// and the current user plus "otro".
		for (final String id : new String[] {"L0", "L1", "L2"}) {
			dao().leaveList(id, ME);
		}
		advance(6000);

		// With no other member, the list, its membership and its article are marked "B" and stay
		// in the database.
		assertEquals("B", load("L0").getCestado());
		assertEquals("B", load("L1").getCestado());
		assertEquals("B", dao().getSharedDao().load("S1").getCestado());
		assertEquals("B", dao().getArticuloDao().load("A1").getCestado());
		// With another member, the list and its article are removed locally. The current user's
		// membership is marked "B" while the other stays "A", and the cloud list passes to "otro".
		assertNull(load("L2"));
		assertNull(dao().getArticuloDao().load("A2"));
		assertEquals("B", dao().getSharedDao().load("S2").getCestado());
		assertEquals("A", dao().getSharedDao().load("S3").getCestado());
		assertEquals("otro", cloud("lista/L2/id_usr").getValue());
	}

	@Test
	public void aShopsColourChosenBeforeARotationIsSaved() {
		final ActivityController<EstablecimientoEditActivity> edit = Robolectric.buildActivity(EstablecimientoEditActivity.class,
				new Intent(app(), EstablecimientoEditActivity.class).putExtra(app().getString(R.string.id), MINE)).setup();
		((TableRow) ((ViewGroup) edit.get().findViewById(R.id.establecimientoedit_colorpicker)).getChildAt(2)).getChildAt(2).performClick();
		edit.recreate();
		edit.get().getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();

		assertEquals("-16738614", dao().getEstablecimientoDao().load(MINE).getColor());
	}

	@Test
	public void theHistoryOfListsHasAHeaderAndAFooterOfTheirOwn() {
		list("L1", DEFAULT, "Semana", "A");
		list("L0", DEFAULT, "Antes", "F");
		final ArticulosEditActivity edit = Robolectric.buildActivity(ArticulosEditActivity.class,
				new Intent(app(), ArticulosEditActivity.class).putExtra(app().getString(R.string.id), "L1")).setup().get();
		// goToNextActivity(6) opens the history of lists in this activity.
		edit.goToNextActivity(6);
		idle();

		final ListView history = edit.findViewById(R.id.historicolistaslist_listas);
		// Three children: a header, the one finished list and a footer. Checking that the first
		// and last are different views shows the footer is not the header reused.
		assertEquals(3, history.getChildCount());
		assertNotEquals(history.getChildAt(0), history.getChildAt(2));
	}

	@Test
	public void theNewListFormLeavesOnBackAfterARotation() {
		final ActivityController<EditListaActivity> edit = Robolectric.buildActivity(EditListaActivity.class).setup();
		// Back must still finish the form when the activity has been rebuilt.
		edit.recreate();
		edit.get().onBackPressed();

		assertTrue(edit.get().isFinishing());
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void twoPanesShowTheArticlePopupAgainAndReopenNoEditorOnARotation() {
		list("L1", DEFAULT, "Semana", "A");
		art("A1", "L1", "P");
		final ActivityController<ListasBuyActivity> home = launch();
		final ListView lists = home.get().findViewById(R.id.listasbuy_listas);
		// Position 1 is passed because the shop header takes position 0. A second long press on
		// the same article must still leave the article popup showing.
		lists.performItemClick(row(home.get(), "Semana"), 1, lists.getItemIdAtPosition(1));
		idle();
		final ViewGroup buy = home.get().findViewById(R.id.articulosbuy_articulos);
		buy.getChildAt(1).performLongClick();
		idle();
		buy.getChildAt(1).performLongClick();
		idle();
		assertNotNull(home.get().getSupportFragmentManager().findFragmentByTag("ArticulosFragmentDialog"));

		menu(home.get(), "Semana", 0);
		((ViewGroup) home.get().findViewById(R.id.articulosedit_listas)).getChildAt(1).performLongClick();
		idle();
		final Fragment pane = home.get().getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		((ListView) ((MenuFragmentDialog) pane.getChildFragmentManager().findFragmentByTag(MenuFragmentDialog.TAG))
				.getDialog().findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
		idle();
		assertEquals("A1", shadowOf(home.get()).getNextStartedActivity().getStringExtra(app().getString(R.string.id)));
		// That start is used up by the check above, so after recreate() a null here means the
		// rebuilt activity did not start the editor again.
		home.recreate();
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}
}
