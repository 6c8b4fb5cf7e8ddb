/*
 * Robolectric tests covering four flows: the home screen when the initial load is already done,
 * the first-access profile flow and the load it triggers, a local list pushed to the cloud
 * database, and a shared list pulled from it into the local DAO. Each test checks its effect
 * through the DAO, the cloud tree or the started activities and services, and the last two go
 * through the FirebaseDatabase and FirebaseAuth classes under stubs/.
 */
package es.valvavex.mylistacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import es.valvavex.mylistacloud.dao.articulo;
import es.valvavex.mylistacloud.dao.lista;
import es.valvavex.mylistacloud.gcm.FirebaseBackgroundService;
import es.valvavex.mylistacloud.ui.ListasBuyActivity;
import es.valvavex.mylistacloud.ui.ListasBuyFragment;
import es.valvavex.mylistacloud.ui.ProfileEditActivity;
import es.valvavex.mylistacloud.utils.DataBaseUtils;
import es.valvavex.mylistacloud.utils.PrefUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends MLCTestBase {

	@Test
	public void launcherShowsTheListsHomeWithTheDrawer() {
		// A non-zero update date marks the initial load as done. Without it, as the next test
		// shows, the home screen starts ProfileEditActivity, and the final assertNull checks that
		// it did not.
		PrefUtils.setUpdateDate(app(), 1L);
		final ListasBuyActivity activity = Robolectric.buildActivity(ListasBuyActivity.class).setup().get();

		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListasBuyFragment);
		assertEquals(app().getString(R.string.drawer_menu_1), activity.getSupportActionBar().getTitle());
		final ListView drawer = activity.findViewById(R.id.left_drawer);
		// The drawer has five rows, so index 4 is the last one, titled drawer_menu_4.
		assertEquals(5, drawer.getAdapter().getCount());
		final TextView row4 = drawer.getAdapter().getView(4, null, drawer).findViewById(R.id.menurow_title);
		assertEquals(app().getString(R.string.drawer_menu_4), row4.getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void firstAccessOpensTheProfileAndAcceptingItRunsTheInitialLoad() {
		// No update date is set here, so this launch is a first access and must start the profile
		// screen.
		final ListasBuyActivity home = Robolectric.buildActivity(ListasBuyActivity.class).setup().get();
		final Intent profileIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(ProfileEditActivity.class.getName(), profileIntent.getComponent().getClassName());

		final ProfileEditActivity profile = Robolectric.buildActivity(ProfileEditActivity.class, profileIntent).setup().get();
		// The done button sits in the action bar's custom view, not in the activity layout, so it
		// is looked up there.
		profile.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		idle();

		// After accepting the profile, the default family and store rows and at least one article
		// must exist, and the update date must be non-zero.
		assertNotNull(dao().getXfamiliaDao().load("Fdefault_es_0000"));
		assertNotNull(dao().getEstablecimientoDao().load("Edefault_es_0000"));
		assertTrue(dao().getXarticuloDao().loadAll().size() > 0);
		assertNotEquals(0L, PrefUtils.getUpdateDate(app()));
		assertTrue(profile.isFinishing());

		// The service start is checked after advance(5000), not straight after the click.
		advance(5000);
		final Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(FirebaseBackgroundService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void aListPushedWithUpdateLandsInTheCloud() {
		final lista mLista = new lista("Lista1", "Edefault_es_0000", "Semana", 1L, null, 1L, "A", 1L, 0);
		dao().getListaDao().insert(mLista);

		DataBaseUtils.update(mLista);
		idle();

		final Map<?, ?> stored = (Map<?, ?>) cloud("lista/Lista1").getValue();
		assertEquals("Semana", stored.get("dnombre"));
		assertEquals("Edefault_es_0000", stored.get("id_est"));
		// Expected to be "local-user", the uid that the FirebaseAuth stub signs in when no
		// firebase.auth.uid property is set.
		assertEquals("local-user", stored.get("id_usr"));
	}

	@Test
	public void aListSharedWithMeArrivesWithItsArticles() {
		final Map<String, Object> art = new HashMap<>();
		art.put("pk_art", "Xotro_1");
		art.put("id_lista", "Lotro_1");
		art.put("id_articulo", "Adefault_es_0001");
		art.put("dcantidad", "2");
		art.put("cestado", "A");
		final Map<String, Object> list = new HashMap<>();
		list.put("id_lista", "Lotro_1");
		list.put("id_est", "Edefault_es_0000");
		list.put("dnombre", "Compartida");
		list.put("cestado", "A");
		list.put("id_usr", "otro");
		// The shareds map is keyed by the signed-in uid, which is what makes this list, owned by
		// "otro", one shared with the local user.
		list.put("shareds", java.util.Collections.singletonMap("local-user", 5L));
		list.put("articulos", java.util.Collections.singletonMap("Xotro_1", art));
		// The list is written to the cloud before the listener is added. The stub delivers the
		// current data when a listener registers, so the list still arrives.
		com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("lista/Lotro_1").setValue(list);

		DataBaseUtils.addInitialListener(app());
		// The stub posts its listener calls to the main looper, so the DAO is read only after
		// idle().
		idle();

		final lista arrived = dao().getListaDao().load("Lotro_1");
		assertEquals("Compartida", arrived.getDnombre());
		final articulo a = dao().getArticuloDao().load("Xotro_1");
		// The article, nested under the list's articulos, arrives as its own row and keeps its
		// link to the list.
		assertEquals("Lotro_1", a.getId_lista());
	}
}
