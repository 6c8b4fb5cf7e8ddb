/*
 * Robolectric tests of what a user does with a list's articles. Each test starts from the
 * catalogue seeded by DataBaseUtils.FirstUpdate plus an empty list L1, and drives the activities
 * by clicks along the path launcher, buy mode, list editor, then the article, family or shop
 * editors. It then checks the greenDAO tables, the row texts on screen or values pushed to the
 * cloud. The helpers chain: buy opens L1 from the home screen, editor goes on through the edit
 * action, and open builds whatever activity the previous one started, after checking its class.
 * The last tests call StringUtils directly and replay screen rotations.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.lista;
import es.valvavex.mylistacloud.dao.xarticulo;
import es.valvavex.mylistacloud.dao.xfamilia;
import es.valvavex.mylistacloud.ui.ArticuloEditActivity;
import es.valvavex.mylistacloud.ui.ArticulosBuyActivity;
import es.valvavex.mylistacloud.ui.ArticulosEditActivity;
import es.valvavex.mylistacloud.ui.ArticulosListActivity;
import es.valvavex.mylistacloud.ui.EstablecimientoEditActivity;
import es.valvavex.mylistacloud.ui.EstablecimientosListActivity;
import es.valvavex.mylistacloud.ui.FamiliaEditActivity;
import es.valvavex.mylistacloud.ui.FamiliasListActivity;
import es.valvavex.mylistacloud.ui.ListasBuyActivity;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.PrefUtils;
import es.valvavex.mylistacloud.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does with the articles of a list, each from the launcher, then the rules it rests on. */
public class ArticlesTest extends MLCTestBase {

	/** The device's media store as the article editor's camera and gallery use it. */
	public static class Media extends ContentProvider {
		/**
		 * Static so a test can set it before the editor queries the provider; every query answers
		 * with this one path in a single row.
		 */
		static String path;

		@Override
		public Bundle call(final String method, final String arg, final Bundle extras) {
			final Bundle out = new Bundle();
			// The file Uri for arg is returned under EXTRA_STREAM, the way the editor expects the
			// media store to answer.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(final Uri uri, final String[] cols, final String s, final String[] a, final String o) {
			final MatrixCursor c = new MatrixCursor(cols);
			c.addRow(new Object[] {path});
			return c;
		}

		/**
		 * The remaining provider operations are inert, because the tests only use query and call.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(final Uri uri) { return null; }
		@Override public Uri insert(final Uri uri, final ContentValues v) { return null; }
		@Override public int delete(final Uri uri, final String s, final String[] a) { return 0; }
		@Override public int update(final Uri uri, final ContentValues v, final String s, final String[] a) { return 0; }
	}

	@Before
	public void catalogueAndList() {
		// The update date is set before FirstUpdate seeds the catalogue that every test relies on:
		// six articles in family Fdefault_es_0000 ("General") and shop Edefault_es_0000. idle then
		// runs the work the seeding queued.
		PrefUtils.setUpdateDate(app(), 1L);
		DataBaseUtils.FirstUpdate(app());
		idle();
		// List L1 belongs to the default shop and starts in state "A"; buying its last article
		// later turns it to "F".
		dao().getListaDao().insert(new lista("L1", "Edefault_es_0000", "Semana", 1L, null, 1L, "A", 1L, 0));
	}

	private static void put(final String pk, final String list, final String art, final String state) {
		// Inserts an article row with primary key pk into list, pointing at catalogue id art, with
		// quantity "2" and the given state; the tests use "P" for pending and "C" for bought.
		dao().getArticuloDao().insert(new articulo(pk, list, art, null, "2", null, null, 0, 1L, null, null, state, 1L, 0));
	}

	/** The launcher's lists home; a tap on list L1 opens it to buy. */
	private static ArticulosBuyActivity buy() {
		final ListasBuyActivity home = Robolectric.buildActivity(ListasBuyActivity.class).setup().get();
		final ListView lists = home.findViewById(R.id.listasbuy_listas);
		// Position 1 is how these tests reach list L1, the only list inserted by the setup.
		lists.performItemClick(lists.getChildAt(1), 1, lists.getItemIdAtPosition(1));
		// Robolectric records started activities instead of launching them, so the buy activity is
		// built from the recorded intent.
		return Robolectric.buildActivity(ArticulosBuyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** The list's editor: buy mode opens it by itself while the list is empty, else from its menu. */
	private static ArticulosEditActivity editor() {
		final ArticulosBuyActivity buy = buy();
		shadowOf(buy).clickMenuItem(R.id.action_edit);
		// open asserts that the next started intent targets the editor before building it.
		return open(ArticulosEditActivity.class, buy);
	}

	private static <T extends Activity> T open(final Class<T> type, final Activity from) {
		final Intent next = shadowOf(from).getNextStartedActivity();
		// If the click started some other activity the check fails, and if it started none, next
		// is null and the test throws.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static void type(final Activity ed, final String name) {
		((TextView) ed.findViewById(R.id.articulosedit_text)).setText(name);
		// Adds whatever the box holds; idle then runs the posted work so the tables reflect the
		// add before the test reads them.
		ed.findViewById(R.id.articulosedit_button).performClick();
		idle();
	}

	private static void tap(final Activity a, final int list, final int position) {
		final AdapterView<?> view = a.findViewById(list);
		// The child view is passed too, so item listeners that read the tapped row get one, as on
		// a real tap.
		view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
		idle();
	}

	/** Chooses an entry of the long-press menu (MenuFragmentDialog) shown by the list's editor. */
	private static void menu(final FragmentActivity a, final int row, final int entry) {
		((ViewGroup) a.findViewById(R.id.articulosedit_listas)).getChildAt(row).performLongClick();
		// In these tests entry 0 of the long-press menu opens the article editor and entry 1
		// removes the row.
		idle();
		final Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		final ListView m = ((DialogFragment) f.getChildFragmentManager().findFragmentByTag("MenuFragmentDialog"))
				.getDialog().findViewById(R.id.menu_list);
		// entry serves as both position and id.
		m.performItemClick(m.getChildAt(entry), entry, entry);
		idle();
	}

	/** The texts of the views with this id under root, in screen order. */
	private static List<String> texts(final View root, final int id) {
		final List<String> out = new ArrayList<>();
		// Depth-first over children, so matches come back in child order, which is screen order
		// for list rows. A view with the id must be a TextView, or the cast throws.
		if (root.getId() == id) {
			out.add(((TextView) root).getText().toString());
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	private static List<String> pending() {
		final List<String> out = new ArrayList<>();
		for (final articulo a : dao().getArticuloDao().loadAllPendientesFromList("L1")) {
			// Collects catalogue ids (id_articulo), not row keys, in the order
			// loadAllPendientesFromList returns them.
			out.add(a.getId_articulo());
		}
		return out;
	}

	@Test
	public void addByTypingTakesCatalogueNamesAndMakesNewOnes() {
		final ArticulosEditActivity ed = editor();
		final AutoCompleteTextView box = ed.findViewById(R.id.articulosedit_text);
		// Six suggestions: one for each seeded catalogue article.
		assertEquals(6, box.getAdapter().getCount());

		type(ed, "Leche");
		type(ed, "Turrón");

		final List<String> ids = pending();
		// "Leche" resolves to its existing catalogue id. "Turrón" has none, so a new xarticulo is
		// made in the default family, added to the suggestions at index 6, and the box is cleared
		// after each add.
		assertEquals("Adefault_es_0001", ids.get(0));
		final xarticulo nuevo = dao().getXarticuloDao().load(ids.get(1));
		assertEquals("Turrón", nuevo.getDnombre());
		assertEquals("Fdefault_es_0000", nuevo.getId_familia());
		assertEquals(Arrays.asList("Leche", "Turrón"), texts(ed.findViewById(R.id.articulosedit_listas), R.id.articulo));
		assertEquals("Turrón", box.getAdapter().getItem(6));
		assertEquals("", box.getText().toString());
	}

	@Test
	public void addByBrowsingFamiliesThenArticles() {
		final ArticulosEditActivity ed = editor();
		// Adding with an empty box opens the family browser instead of adding a row.
		type(ed, "");
		assertEquals(Arrays.asList("General"), texts(ed.findViewById(R.id.familiaslist_listas), R.id.nombre));
		tap(ed, R.id.familiaslist_listas, 1);
		assertEquals(Arrays.asList("Arroz", "Huevos", "Leche", "Manzanas", "Pan", "Tomates"),
				texts(ed.findViewById(R.id.articuloslist_listas), R.id.nombre));

		// In the article list, index 1 is Arroz, so index 2 is Huevos, catalogue id
		// Adefault_es_0003.
		tap(ed, R.id.articuloslist_listas, 2);

		assertEquals(Arrays.asList("Adefault_es_0003"), pending());
		assertEquals(Arrays.asList("Huevos"), texts(ed.findViewById(R.id.articulosedit_listas), R.id.articulo));
	}

	@Test
	public void quantityChangesWithPlusMinusAndTyping() {
		final ArticulosEditActivity ed = editor();
		type(ed, "Leche");
		final View row = ((ViewGroup) ed.findViewById(R.id.articulosedit_listas)).getChildAt(1);
		final EditText cantidad = row.findViewById(R.id.itemarticulosedit_cantidad);

		// The quantity starts at 1 and goes 1 to 2 to 3 to 2; each button press is saved at once,
		// as the DAO check shows.
		row.findViewById(R.id.itemarticulosedit_button_inc).performClick();
		row.findViewById(R.id.itemarticulosedit_button_inc).performClick();
		row.findViewById(R.id.itemarticulosedit_button_dec).performClick();
		assertEquals("2", cantidad.getText().toString());
		assertEquals("2", dao().getArticuloDao().loadAllPendientesFromList("L1").get(0).getDcantidad());

		// Typed text is saved only when focus moves to another view, which the second requestFocus
		// does.
		cantidad.requestFocus();
		cantidad.setText("1,5 kg");
		ed.findViewById(R.id.articulosedit_text).requestFocus();
		assertEquals("1,5 kg", dao().getArticuloDao().loadAllPendientesFromList("L1").get(0).getDcantidad());
	}

	@Test
	public void removeAnArticleAndUndoItFromThePopup() {
		final ArticulosEditActivity ed = editor();
		type(ed, "Leche");
		// The first removal checks that the row leaves the pending list. The article is then added
		// again and removed again, before the undo bar is used.
		menu(ed, 1, 1);
		assertEquals(0, pending().size());
		type(ed, "Leche");

		menu(ed, 1, 1);

		assertEquals(0, pending().size());
		assertEquals(0, texts(ed.findViewById(R.id.articulosedit_listas), R.id.articulo).size());
		final PopupWindow undo = shadowOf(app()).getLatestPopupWindow();
		assertTrue(undo.isShowing());
		undo.getContentView().findViewById(R.id.undobar_button).performClick();
		idle();
		assertEquals(Arrays.asList("Adefault_es_0001"), pending());
		assertEquals(Arrays.asList("Leche"), texts(ed.findViewById(R.id.articulosedit_listas), R.id.articulo));
		// Two rows in the table while one is pending shows that a removed row stays stored under
		// another state rather than being deleted.
		assertEquals(2, dao().getArticuloDao().loadAll().size());
		assertFalse(undo.isShowing());
	}

	@Test
	public void editOneArticleNameFamilyUnitsNotesAndPhoto() throws Exception {
		// Registers Media under authority "media", the authority of the content Uri returned as
		// the picture result below.
		Robolectric.setupContentProvider(Media.class, "media");
		final ArticulosEditActivity ed = editor();
		type(ed, "Pan");
		final String pk = dao().getArticuloDao().loadAllPendientesFromList("L1").get(0).getPk_art();
		menu(ed, 1, 0);
		final ArticuloEditActivity edit = open(ArticuloEditActivity.class, ed);
		assertEquals("Pan", ((TextView) edit.findViewById(R.id.articuloedit_nombre)).getText().toString());

		edit.findViewById(R.id.articuloedit_button).performClick();
		idle();
		tap(edit, R.id.familiaslist_listas, 1);
		assertEquals("General", ((TextView) edit.findViewById(R.id.articuloedit_familia)).getText().toString());
		((TextView) edit.findViewById(R.id.articuloedit_nombre)).setText("Pan integral");
		((TextView) edit.findViewById(R.id.articuloedit_familia)).setText("Panadería");
		((TextView) edit.findViewById(R.id.articuloedit_unidades)).setText("barra");
		((TextView) edit.findViewById(R.id.articuloedit_notas)).setText("Sin sal");
		// A real 64x64 JPEG is written so the path Media returns points to a file that can be
		// decoded.
		final File jpg = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		jpg.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Media.path = jpg.getPath();
		// Options 0 and 1 of the photo dialog each start an activity for a result. The test
		// replays that result with the media Uri and expects the photo view's background to change
		// both times.
		for (int option = 0; option < 2; option++) {
			final View foto = edit.findViewById(R.id.articuloedit_foto);
			final Object before = foto.getBackground();
			foto.performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
			shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/1")));
			assertNotEquals(before, foto.getBackground());
		}
		edit.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		idle();

		final articulo a = dao().getArticuloDao().load(pk);
		final xarticulo x = dao().getXarticuloDao().load(a.getId_articulo());
		assertEquals("Pan integral", x.getDnombre());
		assertEquals("barra", x.getUnidades());
		assertEquals("Panadería", dao().getXfamiliaDao().load(x.getId_familia()).getDnombre());
		assertEquals("Sin sal", a.getDnotas());
		assertNotNull(a.getFoto());
		// The catalogue entry keeps "Pan": the edit was saved to a different xarticulo, the one
		// the list row now points to, and "Panadería" became a family by name.
		assertEquals("Pan", dao().getXarticuloDao().load("Adefault_es_0002").getDnombre());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void renameAnOwnArticleInPlace() {
		final ArticulosEditActivity ed = editor();
		type(ed, "Galletas María");
		final String id = pending().get(0);
		menu(ed, 1, 0);
		final ArticuloEditActivity edit = open(ArticuloEditActivity.class, ed);
		((TextView) edit.findViewById(R.id.articuloedit_nombre)).setText("Galletas integrales");
		edit.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		idle();

		assertEquals(Arrays.asList(id), pending());
		assertEquals("Galletas integrales", dao().getXarticuloDao().load(id).getDnombre());
		// 7 = the 6 seeded articles + the one typed; renaming the user's own article changes it in
		// place instead of making a copy.
		assertEquals(7, dao().getXarticuloDao().loadAll().size());
	}

	@Test
	public void anEditRightAfterAddingStaysInTheCloudWithItsUnits() {
		final ArticulosBuyActivity buy = buy();
		shadowOf(buy).clickMenuItem(R.id.action_edit);
		final ActivityController<ArticulosEditActivity> ed = Robolectric.buildActivity(ArticulosEditActivity.class, shadowOf(buy).getNextStartedActivity()).setup();
		type(ed.get(), "Turrón");
		final articulo a = dao().getArticuloDao().loadAllPendientesFromList("L1").get(0);
		menu(ed.get(), 1, 0);
		// The list editor is paused before the article editor opens, as leaving the screen would
		// do.
		ed.pause();
		final ArticuloEditActivity edit = open(ArticuloEditActivity.class, ed.get());
		((TextView) edit.findViewById(R.id.articuloedit_unidades)).setText("pack 6");
		((TextView) edit.findViewById(R.id.articuloedit_notas)).setText("Sin azúcar");
		advance(3000);
		edit.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		// The adding's delayed push runs after the edit.
		advance(10000);

		// The cloud holds the edited notes and units at these paths, so the push queued by the
		// earlier add did not overwrite them.
		assertEquals("Sin azúcar", cloud("lista/L1/articulos/" + a.getPk_art() + "/dnotas").getValue());
		assertEquals("pack 6", cloud("xarticulo/" + a.getId_articulo() + "/unidades").getValue());
	}

	@Test
	public void buyModeMarksBoughtShowsNotesKeepsTheScreenOnAndFinishes() {
		put("P1", "L1", "Adefault_es_0001", "P");
		put("P2", "L1", "Adefault_es_0002", "P");
		final articulo nota = dao().getArticuloDao().load("P2");
		nota.setDnotas("Integral");
		dao().getArticuloDao().update(nota);
		final ArticulosBuyActivity buy = buy();
		// Leche and Pan are pending. Tapping Leche marks it "C" and moves it, struck through, to
		// child 2. Tapping a bought row asks for confirmation, and accepting turns it back to "P".
		assertEquals(Arrays.asList("Leche", "Pan"), texts(buy.findViewById(R.id.articulosbuy_articulos), R.id.articulo));

		tap(buy, R.id.articulosbuy_articulos, 1);
		assertEquals("C", dao().getArticuloDao().load("P1").getCestado());
		final ViewGroup list = buy.findViewById(R.id.articulosbuy_articulos);
		final TextView bought = list.getChildAt(2).findViewById(R.id.articulo);
		assertEquals("Leche", bought.getText().toString());
		assertTrue((bought.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		tap(buy, R.id.articulosbuy_articulos, 2);
		final AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.list_buying_message), shadowOf(again).getMessage());
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("P", dao().getArticuloDao().load("P1").getCestado());

		// Child 2 is Pan again here, so the popup shows its note "Integral".
		list.getChildAt(2).performLongClick();
		idle();
		final DialogFragment popup = (DialogFragment) buy.getSupportFragmentManager().findFragmentByTag("ArticulosFragmentDialog");
		assertEquals("Integral", ((TextView) popup.getDialog().findViewById(R.id.articulo_nota_texto)).getText().toString());
		popup.dismiss();
		// The bulb action sets FLAG_KEEP_SCREEN_ON on the window.
		shadowOf(buy).clickMenuItem(R.id.action_bombilla_off);
		assertTrue((buy.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// Each tap buys the row now at position 1, first Leche and then Pan. Buying the last
		// pending row asks to finish, and accepting sets the list to "F".
		tap(buy, R.id.articulosbuy_articulos, 1);
		tap(buy, R.id.articulosbuy_articulos, 1);
		final AlertDialog finish = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.list_finish_message), shadowOf(finish).getMessage());
		finish.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("F", dao().getListaDao().load("L1").getCestado());
	}

	@Test
	public void addFromTheShopsHistory() {
		// A finished list L0 with three bought articles forms the history, while L1 already has
		// Leche pending. The history still lists all three names, in alphabetical order.
		dao().getListaDao().insert(new lista("L0", "Edefault_es_0000", "Antes", 1L, null, 1L, "F", 1L, 0));
		put("H1", "L0", "Adefault_es_0001", "C");
		put("H2", "L0", "Adefault_es_0002", "C");
		put("H3", "L0", "Adefault_es_0003", "C");
		put("P1", "L1", "Adefault_es_0001", "P");
		final ArticulosEditActivity ed = editor();
		shadowOf(ed).clickMenuItem(R.id.action_history);
		idle();
		final ViewGroup history = ed.findViewById(R.id.historicoarticuloslist_listas);
		assertEquals(Arrays.asList("Huevos", "Leche", "Pan"), texts(history, R.id.nombre));

		// Tapping position 1 checks Huevos only, so accepting appends just Adefault_es_0003.
		tap(ed, R.id.historicoarticuloslist_listas, 1);
		assertTrue(((CheckBox) history.getChildAt(1).findViewById(R.id.seleccionado)).isChecked());
		assertFalse(((CheckBox) history.getChildAt(2).findViewById(R.id.seleccionado)).isChecked());
		shadowOf(ed).clickMenuItem(R.id.action_accept);
		idle();
		assertEquals(Arrays.asList("Adefault_es_0003", "Adefault_es_0001"), pending());

		shadowOf(ed).clickMenuItem(R.id.action_history);
		idle();
		// Select all with Leche already pending appends only Pan, so no article is pending twice.
		ed.findViewById(R.id.select_all).performClick();
		shadowOf(ed).clickMenuItem(R.id.action_accept);
		idle();
		assertEquals(Arrays.asList("Adefault_es_0003", "Adefault_es_0001", "Adefault_es_0002"), pending());
		assertEquals(Arrays.asList("Huevos", "Leche", "Pan"), texts(ed.findViewById(R.id.articulosedit_listas), R.id.articulo));
	}

	@Test
	public void catalogueFamiliesAndShopsListsOpenTheirEditors() {
		final ListasBuyActivity home = Robolectric.buildActivity(ListasBuyActivity.class).setup().get();
		// Drawer entry 4 opens the catalogue, where position 3 is Leche. Saving its units changes
		// the catalogue entry itself and adds no row to any list.
		tap(home, R.id.left_drawer, 4);
		final ArticulosListActivity catalogue = open(ArticulosListActivity.class, home);
		assertEquals(6, texts(catalogue.findViewById(R.id.articuloslist_listas), R.id.nombre).size());
		tap(catalogue, R.id.articuloslist_listas, 3);
		final ArticuloEditActivity edit = open(ArticuloEditActivity.class, catalogue);
		assertEquals("Leche", ((TextView) edit.findViewById(R.id.articuloedit_nombre)).getText().toString());
		((TextView) edit.findViewById(R.id.articuloedit_unidades)).setText("botella");
		edit.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		idle();
		assertEquals("botella", dao().getXarticuloDao().load("Adefault_es_0001").getUnidades());
		assertEquals(0, dao().getArticuloDao().loadAll().size());

		final FamiliasListActivity families = Robolectric.buildActivity(FamiliasListActivity.class).setup().get();
		final ViewGroup rows = families.findViewById(R.id.familiaslist_listas);
		// A raw down and up touch at (10, 5), near the top of the list, must start no editor even
		// after 1000 ms.
		for (final int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 5, 0));
		}
		advance(1000);
		assertNull(shadowOf(families).getNextStartedActivity());
		tap(families, R.id.familiaslist_listas, 1);
		assertEquals("Fdefault_es_0000", open(FamiliaEditActivity.class, families).getIntent().getStringExtra(app().getString(R.string.id)));
		final EstablecimientosListActivity shops = Robolectric.buildActivity(EstablecimientosListActivity.class).setup().get();
		tap(shops, R.id.establecimientoslist_listas, 1);
		assertEquals("Edefault_es_0000", open(EstablecimientoEditActivity.class, shops).getIntent().getStringExtra(app().getString(R.string.id)));
	}

	@Test
	public void editAFamilysNameAndColourFromTheListEditor() {
		// Own family Fmia with the article Queso, which L1 holds; tapping the row's family image
		// opens that family's editor.
		dao().getXfamiliaDao().insert(new xfamilia("Fmia", "Mía", "0", 1L, 0));
		dao().getXarticuloDao().insert(new xarticulo("Xmio", "Fmia", "Queso", 1L, null, 0, 1L, 0));
		put("P1", "L1", "Xmio", "P");
		final ArticulosEditActivity ed = editor();
		((ViewGroup) ed.findViewById(R.id.articulosedit_listas)).getChildAt(0).findViewById(R.id.imageview_listaedit).performClick();
		final FamiliaEditActivity family = open(FamiliaEditActivity.class, ed);
		assertEquals("Mía", ((TextView) family.findViewById(R.id.familiaedit_nombre)).getText().toString());

		((TextView) family.findViewById(R.id.familiaedit_nombre)).setText("Quesos");
		((TableRow) ((ViewGroup) family.findViewById(R.id.familiaedit_colorpicker)).getChildAt(2)).getChildAt(2).performClick();
		family.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		idle();

		final xfamilia saved = dao().getXfamiliaDao().load("Fmia");
		assertEquals("Quesos", saved.getDnombre());
		// The colour is stored as the decimal text of its int, the form StringUtils.isNumber
		// accepts.
		assertEquals(String.valueOf(app().getResources().getColor(R.color.p_verde_9)), saved.getColor());
		assertTrue(family.isFinishing());
	}

	@Test
	public void quantityTextGoesUpAndDownByItsLeadingNumber() {
		assertEquals("3", StringUtils.incrementa("2", 1));
		assertEquals("3 kg", StringUtils.incrementa("2 kg", 1));
		// "1,5 l" gives 1.5 + 1 = 2.5, written back with a comma as "2,5" plus " l". "docena" has
		// no number, so it counts as 1 and becomes "2 docena".
		assertEquals("2,5 l", StringUtils.incrementa("1,5 l", 1));
		assertEquals("2 docena", StringUtils.incrementa("docena", 1));
		assertEquals("2", StringUtils.incrementa(null, 1));
		assertEquals("2 kg", StringUtils.decrementa("3 kg", 1));
		assertEquals("1", StringUtils.decrementa("1", 1));
		// 1.5 - 1 = 0.5 is below 1, so the result is clamped to "1".
		assertEquals("1", StringUtils.decrementa("1,5", 1));
	}

	@Test
	public void aNameAlreadyPendingIsNotAddedAgain() {
		final ArticulosEditActivity ed = editor();
		type(ed, "Leche");
		// The surrounding spaces are trimmed, so " Leche " matches the pending row and is not
		// added again.
		type(ed, " Leche ");
		assertEquals(1, pending().size());

		type(ed, "");
		tap(ed, R.id.familiaslist_listas, 1);
		// Picking Leche, position 3, in the browser adds nothing either, and the browser stays
		// open.
		tap(ed, R.id.articuloslist_listas, 3);

		assertEquals(1, pending().size());
		assertNotNull(ed.findViewById(R.id.articuloslist_listas));
	}

	@Test
	public void aCatalogueNameIsTakenBeforeAnOwnArticleOfTheSameName() {
		// Own articles that share names with the catalogue: "Leche" still resolves to the
		// catalogue id, "Turrón" resolves to the own Xlocal-user_2, and no new article is made (6
		// + 2 = 8).
		dao().getXarticuloDao().insert(new xarticulo("Xlocal-user_1", "Fdefault_es_0000", "Leche", 1L, null, 0, 1L, 0));
		dao().getXarticuloDao().insert(new xarticulo("Xlocal-user_2", "Fdefault_es_0000", "Turrón", 1L, null, 0, 1L, 0));
		final ArticulosEditActivity ed = editor();

		type(ed, "Leche");
		type(ed, "Turrón");

		assertEquals(Arrays.asList("Adefault_es_0001", "Xlocal-user_2"), pending());
		assertEquals(8, dao().getXarticuloDao().loadAll().size());
	}

	@Test
	public void twoFamiliesOfOneNameEachShowTheirOwnArticles() {
		// A second family also named "General"; each article must still show under its own
		// family's id.
		dao().getXfamiliaDao().insert(new xfamilia("Fmia", "General", "0", 1L, 0));
		dao().getXarticuloDao().insert(new xarticulo("Xmio", "Fmia", "Queso", 1L, null, 0, 1L, 0));
		put("P1", "L1", "Adefault_es_0001", "P");
		put("P2", "L1", "Xmio", "P");
		final ArticulosBuyActivity buy = buy();
		assertEquals(Arrays.asList("Leche", "Queso"), texts(buy.findViewById(R.id.articulosbuy_articulos), R.id.articulo));

		shadowOf(buy).clickMenuItem(R.id.action_edit);
		final ArticulosEditActivity ed = open(ArticulosEditActivity.class, buy);
		assertEquals(Arrays.asList("Leche", "Queso"), texts(ed.findViewById(R.id.articulosedit_listas), R.id.articulo));
	}

	@Test
	public void buyModeAfterARotationEditsItsListAndShowsThePopupAgain() {
		put("P1", "L1", "Adefault_es_0001", "P");
		final ListasBuyActivity home = Robolectric.buildActivity(ListasBuyActivity.class).setup().get();
		tap(home, R.id.listasbuy_listas, 1);
		final ActivityController<ArticulosBuyActivity> buy = Robolectric.buildActivity(ArticulosBuyActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		// After the rotation, the edit action must still carry L1's id.
		buy.recreate();
		idle();
		shadowOf(buy.get()).clickMenuItem(R.id.action_edit);
		assertEquals("L1", shadowOf(buy.get()).getNextStartedActivity().getStringExtra(app().getString(R.string.id)));

		final ViewGroup list = buy.get().findViewById(R.id.articulosbuy_articulos);
		// Two long presses in a row must still leave the notes popup showing.
		list.getChildAt(1).performLongClick();
		idle();
		list.getChildAt(1).performLongClick();
		idle();
		assertNotNull(buy.get().getSupportFragmentManager().findFragmentByTag("ArticulosFragmentDialog"));
	}

	@Test
	public void theEditorsAfterARotationGoBackAndTakeAFamily() {
		put("P1", "L1", "Adefault_es_0001", "P");
		final ActivityController<ArticulosEditActivity> ed = Robolectric.buildActivity(ArticulosEditActivity.class,
				new Intent(app(), ArticulosEditActivity.class).putExtra(app().getString(R.string.id), "L1")).setup();
		// The list editor is rotated and then left with back; the article editor for row P1 is
		// rotated and must still take a family from the browser.
		ed.recreate();
		ed.get().onBackPressed();
		assertTrue(ed.get().isFinishing());

		final ActivityController<ArticuloEditActivity> edit = Robolectric.buildActivity(ArticuloEditActivity.class,
				new Intent(app(), ArticuloEditActivity.class).putExtra(app().getString(R.string.id), "P1")).setup();
		edit.recreate();
		idle();
		edit.get().findViewById(R.id.articuloedit_button).performClick();
		idle();
		tap(edit.get(), R.id.familiaslist_listas, 1);
		assertEquals("General", ((TextView) edit.get().findViewById(R.id.articuloedit_familia)).getText().toString());
	}

	@Test
	public void theCatalogueFamiliesAndShopsListsOpenNoEditorOnARotation() {
		final ActivityController<FamiliasListActivity> families = Robolectric.buildActivity(FamiliasListActivity.class).setup();
		tap(families.get(), R.id.familiaslist_listas, 1);
		assertNotNull(shadowOf(families.get()).getNextStartedActivity());
		// Recreating must not replay the earlier tap, so the new activity records no started
		// intent.
		families.recreate();
		assertNull(shadowOf(families.get()).getNextStartedActivity());

		final ActivityController<EstablecimientosListActivity> shops = Robolectric.buildActivity(EstablecimientosListActivity.class).setup();
		tap(shops.get(), R.id.establecimientoslist_listas, 1);
		assertNotNull(shadowOf(shops.get()).getNextStartedActivity());
		shops.recreate();
		assertNull(shadowOf(shops.get()).getNextStartedActivity());

		final ActivityController<ArticulosListActivity> catalogue = Robolectric.buildActivity(ArticulosListActivity.class).setup();
		tap(catalogue.get(), R.id.articuloslist_listas, 3);
		assertNotNull(shadowOf(catalogue.get()).getNextStartedActivity());
		catalogue.recreate();
		assertNull(shadowOf(catalogue.get()).getNextStartedActivity());
	}
}
