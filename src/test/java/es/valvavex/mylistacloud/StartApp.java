package es.valvavex.mylistacloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.valvavex.mylistacloud.ui.ListasBuyActivity;
import es.valvavex.mylistacloud.ui.ProfileEditActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user opens it (not part of the test run): the launcher with the real
 * application; on this first start it opens the profile, which is accepted. Then it prints the
 * texts of the lists home and saves a picture of its window to target/start-app.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends MLCTestBase {

	@Test
	public void start() throws Exception {
		final ActivityController<ListasBuyActivity> home = Robolectric.buildActivity(ListasBuyActivity.class).setup();
		final Intent next = shadowOf(home.get()).getNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(ProfileEditActivity.class.getName())) {
			final ProfileEditActivity profile = Robolectric.buildActivity(ProfileEditActivity.class, next).setup().get();
			System.out.println("First access: profile of " + profile.getProfile().getDnombre() + ", accepted");
			profile.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
			idle();
		}
		home.pause().resume();
		idle();

		final View root = home.get().getWindow().getDecorView();
		System.out.println("On screen:");
		print(root);
		final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-app.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start-app.png");
	}

	private static void print(final View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
