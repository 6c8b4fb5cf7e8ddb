/*
 * Drives the app's sharing, profile, preference, sync and push features through Robolectric
 * activities and services, then checks both the local greenDAO tables reached through dao() and
 * the cloud database read back with cloud(). Most sharing tests first call list(), which seeds the
 * local store, pushes each row with DataBaseUtils.update and advances the looper clock so delayed
 * pushes land. All tests share the application and its DaoSession, the FirebaseDatabase that the
 * base class resets before each test, and the system properties firebase.auth.uid and
 * firebase.storage.dir that some tests set. After every click the tests call idle() or advance(),
 * because the screens and sync code post their work to the main looper.
 */
package es.valvavex.mylistacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

import es.valvavex.mylistacloud.dao.DaoMaster;
import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.lista;
import es.valvavex.mylistacloud.dao.profile;
import es.valvavex.mylistacloud.dao.shared;
import es.valvavex.mylistacloud.dao.sharedDao;
import es.valvavex.mylistacloud.gcm.FirebaseBackgroundService;
import es.valvavex.mylistacloud.gcm.MLCMessagingService;
import es.valvavex.mylistacloud.ui.ArticulosBuyActivity;
import es.valvavex.mylistacloud.ui.ArticulosEditActivity;
import es.valvavex.mylistacloud.ui.EditListaActivity;
import es.valvavex.mylistacloud.ui.ListasBuyActivity;
import es.valvavex.mylistacloud.ui.PreferencesActivity;
import es.valvavex.mylistacloud.ui.ProfileEditActivity;
import es.valvavex.mylistacloud.ui.ShareActivity;
import es.valvavex.mylistacloud.ui.menu.MenuFragmentDialog;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sharing, profile, preferences, sync and push, each as a user does it. */
public class SharingSyncTest extends MLCTestBase {

	/**
	 * User id the tests treat as the device's own user: list() gives it a share but no profile
	 * row, and the assertions look up "S" + ME and cloud paths under it.
	 */
	private static final String ME = "local-user";

	/**
	 * Runs after every test so that a uid or storage directory set by one test does not carry into
	 * the next; the sign-out comes after the properties are cleared.
	 */
	@After
	public void signBackIn() {
		System.clearProperty("firebase.auth.uid");
		System.clearProperty("firebase.storage.dir");
		FirebaseAuth.getInstance().signOut();
	}

	/** After the initial load: list L1 with one article, shared by the admin with the members (local profiles), all in the cloud. */
	private static void list(final String admin, final String... members) {
		// FirstUpdate runs before any insert, as the initial load; the list and article below then
		// refer to default-catalogue ids such as Adefault_es_0001.
		DataBaseUtils.FirstUpdate(app());
		// List L1 is named "Semana" (a later test reads it back with getDnombre) and its last
		// argument is the admin's user id; the nine-argument form used in the backup test leaves
		// it out.
		final lista mLista = new lista("L1", "Edefault_es_0000", "Semana", 1L, null, 1L, "A", 1L, 0, admin);
		dao().getListaDao().insert(mLista);
		// Each row is both inserted locally and pushed, because the tests check the local table
		// through dao() and the cloud node through cloud().
		DataBaseUtils.update(mLista);
		// Article X1 belongs to L1 and has quantity "2", which the pull and backup tests read
		// back.
		final articulo mArt = new articulo("X1", "L1", "Adefault_es_0001", 1L, "2", null, null, 0, 1L, null, 1L, "P", 1L, 0);
		dao().getArticuloDao().insert(mArt);
		DataBaseUtils.update(mArt);
		for (final String usr : members) {
			// ME never gets a profile row here; every other member gets one whose display name is
			// "Nombre " + id, which the member rows show.
			if (!ME.equals(usr)) {
				dao().getProfileDao().insert(new profile(usr, "Nombre " + usr, usr + "@mail.es", profile.NO_PICTURE, "es", profile.NO_GENDER, "A", 1L, 1, null));
			}
			// Each share's id is "S" + user id, and each one copies the same admin, so loading "S"
			// + ME shows who the admin is after a change.
			final shared mShared = new shared("S" + usr, "L1", usr, admin, 7L, "A", 7L, 0);
			dao().getSharedDao().insert(mShared);
			DataBaseUtils.update(mShared);
		}
		// Five seconds of clock let the delayed pushes of the seeded rows fall due before the test
		// starts.
		advance(5000);
	}

	/**
	 * Opens the share screen for list L1, which is passed in the extra keyed by R.string.id, and
	 * runs its full lifecycle up to resume.
	 */
	private static ShareActivity share() {
		return Robolectric.buildActivity(ShareActivity.class,
				new Intent(app(), ShareActivity.class).putExtra(app().getString(R.string.id), "L1")).setup().get();
	}

	/**
	 * The screens hold their content in a fragment in R.id.content_frame; dialogs are then looked
	 * up in that fragment's child fragment manager.
	 */
	private static Fragment shown(final FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Long-presses a row and picks an entry of the menu it opens. */
	private static void longPressMenu(final FragmentActivity activity, final AdapterView<?> rows, final int row, final long id, final int entry) {
		// Calls the long-click listener directly with the child view at index row. The first idle
		// attaches the MenuFragmentDialog before it is looked up, and the second runs the work
		// that the chosen entry posts.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(row), row, id);
		idle();
		final MenuFragmentDialog menu = (MenuFragmentDialog) shown(activity).getChildFragmentManager().findFragmentByTag("MenuFragmentDialog");
		final ListView entries = menu.getView().findViewById(R.id.menu_list);
		entries.performItemClick(entries.getChildAt(entry), entry, entry);
		idle();
	}

	private static void memberMenu(final ShareActivity activity, final int row, final int entry) {
		// In the members list a row's id is its position, so both arguments get the same number.
		longPressMenu(activity, (ListView) activity.findViewById(R.id.user_share), row, row, entry);
	}

	@Test
	public void theHomeOpensTheMembersAndTheAdminMakesAnotherAdmin() {
		list(ME, ME, "ana");
		final ListasBuyActivity home = Robolectric.buildActivity(ListasBuyActivity.class).setup().get();
		// Home row 1 is passed with the packed position of group 0's first child, and menu entry 1
		// starts the activity that is then built as a ShareActivity.
		longPressMenu(home, (AdapterView<?>) home.findViewById(R.id.listasbuy_listas), 1, ExpandableListView.getPackedPositionForChild(0, 0), 1);
		final ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView members = activity.findViewById(R.id.user_share);
		// Two members: ME, listed first, and ana.
		assertEquals(2, members.getCount());
		final View anaRow = members.getChildAt(1);
		assertEquals("Nombre ana", ((TextView) anaRow.findViewById(R.id.textview_name)).getText().toString());
		// Only the admin row shows its label, and ana is not yet admin.
		assertEquals(View.GONE, anaRow.findViewById(R.id.textview_admin).getVisibility());

		// Entry 0 of ana's menu makes her admin; the change must reach both ME's share row and the
		// list's id_usr field in the cloud.
		memberMenu(activity, 1, 0);
		advance(5000);

		assertEquals("ana", dao().getSharedDao().load("S" + ME).getId_usr_admin());
		assertEquals("ana", cloud("lista/L1/id_usr").getValue());
	}

	@Test
	public void theAdminRemovesAMember() {
		list(ME, ME, "ana");
		final ShareActivity activity = share();

		// Entry 1 removes ana. Locally her share is kept with state "B" rather than deleted, yet
		// the screen drops her row and the cloud drops only her node.
		memberMenu(activity, 1, 1);
		advance(5000);

		assertEquals("B", dao().getSharedDao().load("Sana").getCestado());
		assertEquals(1, ((ListView) activity.findViewById(R.id.user_share)).getCount());
		assertFalse(cloud("lista/L1/shareds/ana").exists());
		assertTrue(cloud("lista/L1/shareds/" + ME).exists());
	}

	@Test
	public void aMemberLeavesTheListRightAfterAChange() {
		list("ana", "ana", ME);
		final ShareActivity activity = share();
		// Saving the list queues a delayed push; the leave that follows has to survive it.
		activity.insertAndRefresh(dao().getListaDao().load("L1"));

		activity.findViewById(R.id.share_button_exit).performClick();
		// Leaving is confirmed in an alert dialog; without the positive click nothing is left.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The change's delayed push puts back no one who has left.
		advance(10000);

		// After leaving, the local list and article are deleted outright (null), while removing a
		// share elsewhere only marks it "B".
		assertTrue(activity.isFinishing());
		assertNull(dao().getListaDao().load("L1"));
		assertNull(dao().getArticuloDao().load("X1"));
		assertFalse(cloud("lista/L1/shareds/" + ME).exists());
		assertTrue(cloud("lista/L1/shareds/ana").exists());
	}

	@Test
	public void membersFollowTheCloudOnADeviceThatHoldsThem() {
		list(ME, ME);
		// Creating the background service starts the live pull that sends cloud snapshots to this
		// device.
		Robolectric.buildService(FirebaseBackgroundService.class).create();
		// A snapshot that comes before the push of a new member's share marks him "B" first.
		final shared pablo = new shared("Spablo", "L1", "pablo", ME, 7L, "A", 7L, 0);
		dao().getSharedDao().insert(pablo);
		DataBaseUtils.update(pablo);
		// The rename makes the cloud send a snapshot before pablo's share has been pushed.
		DataBaseUtils.updateAtributte("L1", "dnombre", "Finde");
		advance(5000);
		// Once the delayed push lands, pablo's share goes back to state "A".
		assertEquals("A", dao().getSharedDao().load("Spablo").getCestado());

		// Made admin on his device.
		DataBaseUtils.update("L1", "pablo");
		// An idle is enough here, with no advance, so this admin change is not delayed.
		idle();
		assertEquals("pablo", dao().getSharedDao().load("S" + ME).getId_usr_admin());
	}

	@Test
	public void whenTheAdminLeavesTheFirstOtherMemberTakesOver() {
		list(ME, ME, "ana", "bea");

		// With members added in the order ME, ana, bea, the admin leaving hands id_usr to ana, and
		// bea's share stays in the cloud.
		dao().leaveList("L1", ME);
		advance(5000);

		assertEquals("ana", cloud("lista/L1/id_usr").getValue());
		assertFalse(cloud("lista/L1/shareds/" + ME).exists());
		assertTrue(cloud("lista/L1/shareds/bea").exists());
	}

	@Test
	public void theShareActionSendsAnInvitationText() {
		// No list is seeded; the invitation text does not depend on one.
		final ShareActivity activity = share();

		shadowOf(activity).clickMenuItem(R.id.action_share);

		// The menu action starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent that is
		// checked.
		final Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The subject is the share_subject string formatted with "Usuario".
		assertEquals(app().getString(R.string.share_subject, "Usuario"), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app().getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aListISharedReachesTheOtherUserThroughTheServer() {
		// Bea's profile is only pushed to the cloud, never inserted locally, so the search has to
		// find her there.
		DataBaseUtils.update(new profile("bea", "Beatriz Ruiz", "bruiz@mail.es", profile.NO_PICTURE, "es", profile.NO_GENDER, "A", 1L, 1, null));
		list(ME, ME);
		final ShareActivity activity = share();
		activity.findViewById(R.id.share_button_add).performClick();
		idle();
		final EditText word = activity.findViewById(R.id.share_nombre_text);
		final ListView found = activity.findViewById(R.id.user_share);
		// The search button belongs to the adapter's last row, so that row's view is built through
		// getView rather than taken from the laid-out children.
		final View search = found.getAdapter().getView(found.getCount() - 1, null, found).findViewById(R.id.share_button_addnew);

		// Fewer than three letters only explain; the search keys are lower case, the typed word need not be.
		word.setText("Be");
		search.performClick();
		idle();
		// "Be" has two letters: the search only shows InfoFragmentDialog.
		assertNotNull(shown(activity).getChildFragmentManager().findFragmentByTag("InfoFragmentDialog"));
		// "BEA" in capitals still finds her, which shows that the typed word is lower-cased before
		// it is matched.
		word.setText("BEA");
		search.performClick();
		idle();
		assertEquals("Beatriz Ruiz", ((TextView) found.getChildAt(0).findViewById(R.id.textview_name)).getText().toString());
		// Ticking her row and pressing add makes a share for her; ten seconds let its push fall
		// due.
		found.getChildAt(0).findViewById(R.id.checkBox1).performClick();
		activity.findViewById(R.id.share_button_addnew).performClick();
		advance(10000);
		assertEquals(2, ((ListView) activity.findViewById(R.id.user_share)).getCount());
		assertTrue(cloud("lista/L1/shareds/bea").exists());

		// Beatriz on her own phone: the live pull brings the list with its article.
		System.setProperty("firebase.auth.uid", "bea");
		FirebaseAuth.getInstance().signOut();
		app().setDaoSession(new DaoMaster(new DaoMaster.DevOpenHelper(app(), "bea.db", null).getWritableDatabase()).newSession());
		Robolectric.buildService(FirebaseBackgroundService.class).create();
		idle();
		assertEquals("Semana", dao().getListaDao().load("L1").getDnombre());
		assertEquals("2", dao().getArticuloDao().load("X1").getDcantidad());
		// The pull also brings the catalogue entry that the article points to.
		assertNotNull(dao().getXarticuloDao().load("Adefault_es_0001"));
		// Both shares, hers and ME's, arrive with the list.
		assertEquals(2, dao().getSharedDao().loadAllFromList("L1").size());

		// A rename follows; the removal of her share takes the list away.
		DataBaseUtils.updateAtributte("L1", "dnombre", "Finde");
		idle();
		assertEquals("Finde", dao().getListaDao().load("L1").getDnombre());
		// Pushing her share with state "B" stands for her removal; her local list is then marked
		// "B", not deleted.
		DataBaseUtils.update(new shared("Sbea", "L1", "bea", ME, 7L, "B", 7L, 0));
		advance(5000);
		assertEquals("B", dao().getListaDao().load("L1").getCestado());
	}

	@Test
	public void theProfileKeepsANewNameAndLanguageAndLoadsItsCatalogue() {
		// A non-zero update date is set before any screen starts; logging out resets it to 0.
		PrefUtils.setUpdateDate(app(), 1L);
		final ListasBuyActivity home = Robolectric.buildActivity(ListasBuyActivity.class).setup().get();
		final ListView drawer = home.findViewById(R.id.left_drawer);
		// Drawer row 0 opens the profile editor.
		drawer.performItemClick(drawer.getChildAt(0), 0, 0);
		final ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

		((EditText) activity.findViewById(R.id.profileedit_dnombre)).setText("Ana Gil");
		((Spinner) activity.findViewById(R.id.profileedit_locale)).setSelection(1);
		idle();
		activity.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		idle();

		final profile mProfile = dao().getProfileDao().load(ME);
		assertEquals("Ana Gil", mProfile.getDnombre());
		assertEquals("en", mProfile.getLocale());
		final Map<?, ?> stored = (Map<?, ?>) cloud("usuario/" + ME).getValue();
		assertEquals("Ana Gil", stored.get("dnombre"));
		// The cloud profile keeps search keys under "busqueda", and one of them is the lower-case
		// word "gil" taken from the new name.
		assertTrue(((Map<?, ?>) stored.get("busqueda")).containsKey("gil"));
		assertTrue(activity.isFinishing());
		// Switching to English removes the Spanish default catalogue entry from the local store.
		assertNull(dao().getXarticuloDao().load("Adefault_es_0001"));

		// A list and an article made now take the English shop, catalogue and family.
		shadowOf(home).clickMenuItem(R.id.action_new);
		final Activity edit = Robolectric.buildActivity(EditListaActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.newlistas_nombre)).setText("Week");
		((EditText) edit.findViewById(R.id.newlistas_establecimiento)).setText("");
		shadowOf(edit).clickMenuItem(R.id.action_accept);
		final Intent open = shadowOf(edit).getNextStartedActivity();
		final Activity ed = Robolectric.buildActivity(ArticulosEditActivity.class, open).setup().get();
		((EditText) ed.findViewById(R.id.articulosedit_text)).setText("Milk");
		ed.findViewById(R.id.articulosedit_button).performClick();
		idle();
		// The new article is shown under the English family "General".
		assertTrue(shows(ed.findViewById(R.id.articulosedit_listas), "General"));
		assertTrue(shows(Robolectric.buildActivity(ArticulosBuyActivity.class, open).setup().get().findViewById(R.id.articulosbuy_articulos), "Milk"));
		assertTrue(shows(Robolectric.buildActivity(ListasBuyActivity.class).setup().get().findViewById(R.id.listasbuy_listas), "Supermarket"));
	}

	@Test
	public void aLanguageChosenAloneReachesTheCloudAndOutlivesARestart() {
		PrefUtils.setUpdateDate(app(), 1L);
		final ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
		// Pushing the profile as it opened puts "es" in the cloud, so the later "en" proves that
		// the change reached it.
		DataBaseUtils.update(activity.getProfile());
		idle();
		assertEquals("es", cloud("usuario/" + ME + "/locale").getValue());

		((Spinner) activity.findViewById(R.id.profileedit_locale)).setSelection(1);
		idle();
		activity.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		idle();
		assertEquals("en", cloud("usuario/" + ME + "/locale").getValue());

		// A new background service pulls the profile back, and "en" remains locally, as after a
		// restart.
		Robolectric.buildService(FirebaseBackgroundService.class).create();
		idle();
		assertEquals("en", dao().getProfileDao().load(ME).getLocale());
	}

	@Test
	public void aCameraPhotoAsksForThePermissionsAndIsUploaded() throws Exception {
		PrefUtils.setUpdateDate(app(), 1L);
		// A fresh temporary directory per run, named with nanoTime, keeps earlier uploads out of
		// the size check; the property points storage uploads at it.
		final File storage = new File(System.getProperty("java.io.tmpdir"), "mlc-storage-" + System.nanoTime());
		System.setProperty("firebase.storage.dir", storage.getPath());
		final ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
		DataBaseUtils.update(activity.getProfile());

		activity.findViewById(R.id.profileedit_imagen).performClick();
		// Item 0 of the picture dialog is the camera choice, which first asks for permissions.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		final String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
		shadowOf(app()).grantPermissions(perms);
		// Both permissions are granted and reported with request code 122 and results of 0,
		// PackageManager.PERMISSION_GRANTED.
		shown(activity).onRequestPermissionsResult(122, perms, new int[] {0, 0});

		// The grant opens the camera once.
		final IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		// A second queued intent would mean the camera opened twice.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		final Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes three bytes at the camera's output path, so the uploaded file must also be 3
		// bytes long.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(new byte[] {1, 2, 3});
		}
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		idle();
		activity.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		// The avatar loads the uploaded picture in the background, then keeps it in the profile.
		for (int i = 0; i < 500 && dao().getProfileDao().load(ME).getImagen() == null; i++) {
			Thread.sleep(10);
			advance(100);
		}

		final File uploaded = new File(storage, "images/" + ME + ".jpg");
		assertEquals(3, uploaded.length());
		// The stored picture is the file URI of the upload, both locally and in the cloud.
		assertEquals(Uri.fromFile(uploaded).toString(), dao().getProfileDao().load(ME).getPicture());
		assertEquals(Uri.fromFile(uploaded).toString(), cloud("usuario/" + ME + "/picture").getValue());
		assertNotNull(dao().getProfileDao().load(ME).getImagen());
	}

	@Test
	public void preferenceRowsSwitchTheHelpAndShowTheAboutScreens() {
		final PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

		// Row 3 turns off the first-run help flag, which reads as true when it is absent.
		activity.findViewById(R.id.settings_row_3).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(app().getString(R.string.first_run_listabuy), true));

		activity.findViewById(R.id.settings_row_4).performClick();
		assertEquals(app().getString(R.string.changelog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		activity.findViewById(R.id.settings_row_5).performClick();
		// Row 5 opens a support-library AlertDialog, not the platform one that row 4 uses.
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.settings_row_6).performClick();
		// Row 6 opens the app's store page through a market: URI.
		assertEquals("market://details?id=es.valvavex.mylistacloud", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void theBackupSwitchDecidesWhetherASavePushesTheLists() {
		final PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		final lista mLista = new lista("L1", "Edefault_es_0000", "Semana", 1L, null, 1L, "A", 1L, 0);

		// The first click turns the backup off: the save pushes nothing. The second turns it back
		// on, and the same save then pushes the list and ME's share.
		activity.findViewById(R.id.settings_row_1).performClick();
		activity.insertAndRefresh(mLista);
		advance(10000);
		assertFalse(cloud("lista/L1").exists());

		activity.findViewById(R.id.settings_row_1).performClick();
		activity.insertAndRefresh(mLista);
		advance(10000);
		assertEquals("Semana", cloud("lista/L1/dnombre").getValue());
		assertTrue(cloud("lista/L1/shareds/" + ME).exists());
	}

	@Test
	public void syncNowStartsTheServiceThatPushesTheBackup() {
		list(ME, ME);
		// The server has lost everything; only the backup push can bring it back.
		FirebaseDatabase.reset();
		shadowOf(app()).clearStartedServices();
		final PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

		activity.findViewById(R.id.settings_row_2).performClick();
		// The service is built from the intent that row 2 sent and is started with flags 0 and
		// startId 1.
		Robolectric.buildService(FirebaseBackgroundService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
		advance(10000);

		assertEquals("Semana", cloud("lista/L1/dnombre").getValue());
		assertEquals("2", cloud("lista/L1/articulos/X1/dcantidad").getValue());
		assertTrue(cloud("usuario/" + ME).exists());
	}

	@Test
	public void logOutSignsOutAndWipesTheLocalData() {
		list(ME, ME);
		final PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// Set before the logout, so that the sign-in that follows it picks up "bea".
		System.setProperty("firebase.auth.uid", "bea");

		activity.findViewById(R.id.settings_row_7).performClick();

		// Signed out: the next sign-in takes whoever the device names now.
		assertEquals("bea", FirebaseAuth.getInstance().getCurrentUser().getProviderData().get(1).getUid());
		// Logging out stops the background service and clears the lists, the profiles and the
		// update date.
		assertEquals(FirebaseBackgroundService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(dao().getListaDao().loadAll().isEmpty());
		assertTrue(dao().getProfileDao().loadAll().isEmpty());
		assertEquals(0L, PrefUtils.getUpdateDate(app()));
		assertEquals("", PrefUtils.getProfileId(app()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPushMessageShowsANotificationThatOpensTheLists() {
		final MLCMessagingService service = Robolectric.buildService(MLCMessagingService.class).create().get();

		// The push text travels under the "message" key of the data map.
		service.onMessageReceived(new RemoteMessage("server", Collections.singletonMap("message", "Lista nueva")));

		// The notification is posted with id 0, and its content intent opens the lists home.
		final Notification shownNotification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Lista nueva", shadowOf(shownNotification).getContentText().toString());
		assertEquals(ListasBuyActivity.class.getName(), shadowOf(shownNotification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theUserSearchFieldReloadsOncePerKeystrokeAfterResumes() {
		list(ME, ME);
		final ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class,
				new Intent(app(), ShareActivity.class).putExtra(app().getString(R.string.id), "L1")).setup();
		share.get().findViewById(R.id.share_button_add).performClick();
		idle();
		final EditText word = share.get().findViewById(R.id.share_nombre_text);
		// The watcher count is taken before the pause and resume cycles; an equal count afterwards
		// shows that resuming adds no second text watcher.
		final int watchers = shadowOf(word).getWatchers().size();

		share.pause().resume().pause().resume();

		assertEquals(watchers, shadowOf(word).getWatchers().size());
	}

	@Test
	public void scrolledMemberAndPickerRowsShowTheirOwnUserAdminLabelAndCheck() {
		// Fourteen members with zoe as admin fill more rows than fit on screen, so scrolling
		// reuses row views.
		final String[] members = {"zoe", ME, "u01", "u02", "u03", "u04", "u05", "u06", "u07", "u08", "u09", "u10", "u11", "u12"};
		list("zoe", members);
		final ShareActivity activity = share();
		final ListView rows = activity.findViewById(R.id.user_share);
		for (int i = 0; i < 6; i++) {
			rows.scrollListBy(rows.getHeight() / 2);
		}
		assertTrue(rows.getFirstVisiblePosition() > 0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// zoe's row, the only admin, has scrolled off, so every reused row must have its admin
			// label reset to GONE.
			assertEquals(View.GONE, rows.getChildAt(i).findViewById(R.id.textview_admin).getVisibility());
		}

		// The picker of local users not on the list: a check outlives a new filter, scrolled rows follow their position.
		for (final String usr : new String[] {"v01", "v02", "v03", "v04", "v05", "v06", "v07", "v08", "v09", "v10", "v11", "v12"}) {
			// Twelve local profiles that are not on the list make the picker long enough to
			// scroll.
			dao().getProfileDao().insert(new profile(usr, "Nombre " + usr, usr + "@mail.es", profile.NO_PICTURE, "es", profile.NO_GENDER, "A", 1L, 1, null));
		}
		activity.findViewById(R.id.share_button_add).performClick();
		idle();
		final ListView picker = activity.findViewById(R.id.user_share);
		picker.getChildAt(0).findViewById(R.id.checkBox1).performClick();
		final String checked = ((profile) picker.getItemAtPosition(0)).getId_usr();
		((EditText) activity.findViewById(R.id.share_nombre_text)).setText("Nombre v");
		idle();
		assertTrue(((CheckBox) picker.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		for (int i = 0; i < 6; i++) {
			picker.scrollListBy(picker.getHeight() / 2);
		}
		assertTrue(picker.getFirstVisiblePosition() > 0);
		for (int i = 0; i < picker.getChildCount() - 1; i++) {
			final profile shownProfile = (profile) picker.getItemAtPosition(picker.getFirstVisiblePosition() + i);
			// Each visible row must show the name of the profile at its own position, not one left
			// over from a reused view.
			assertEquals(shownProfile.getDnombre(), ((TextView) picker.getChildAt(i).findViewById(R.id.textview_name)).getText().toString());
		}

		// Adding takes the checked user alone, past the users never shown.
		activity.findViewById(R.id.share_button_addnew).performClick();
		idle();
		// The fourteen shares plus one for the checked user: 15 in all, so no user that was never
		// shown was added.
		assertEquals(members.length + 1, dao().getSharedDao().loadAllFromList("L1").size());
		assertEquals(1, dao().getSharedDao().queryBuilder().where(sharedDao.Properties.Id_usr.eq(checked)).count());
	}

	@Test
	public void theShareScreenGoesBackAfterARotation() {
		list(ME, ME, "ana");
		final ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class,
				new Intent(app(), ShareActivity.class).putExtra(app().getString(R.string.id), "L1")).setup();
		// Back must still finish the screen after the activity is recreated, as on a rotation.
		share.recreate();
		share.get().onBackPressed();

		assertTrue(share.get().isFinishing());
	}
}
