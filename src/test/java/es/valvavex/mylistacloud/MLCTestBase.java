package es.valvavex.mylistacloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import es.valvavex.mylistacloud.dao.DaoSession;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Runs each test on the real DataBase application, with a fresh cloud database stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class MLCTestBase {

	@Before
	public void resetCloud() {
		FirebaseDatabase.reset();
	}

	protected static DataBase app() {
		return (DataBase) RuntimeEnvironment.getApplication();
	}

	protected static DaoSession dao() {
		return app().getDaoSession();
	}

	/** Runs what is due on the main looper, the cloud's callbacks among it. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the clock on, running the delayed work that falls due. */
	protected static void advance(final long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Whether the view, or one under it, shows this text. */
	protected static boolean shows(final View view, final String text) {
		if (view instanceof TextView) {
			return text.contentEquals(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The value stored at a path of the cloud database, read as the app reads it. */
	protected static DataSnapshot cloud(final String path) {
		final DataSnapshot[] out = new DataSnapshot[1];
		FirebaseDatabase.getInstance().getReference().child(path).addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(final DataSnapshot dataSnapshot) {
				if (out[0] == null) {
					out[0] = dataSnapshot;
				}
			}

			@Override
			public void onCancelled(final DatabaseError databaseError) {
			}
		});
		idle();
		return out[0];
	}
}
