// Small replacement of the permissions helper library (part of stubs/), over the support
// library's permission calls: checks, requests (with the rationale in a dialog when the system
// says to show one) and hands the result to PermissionCallbacks and @AfterPermissionGranted.
package pub.devrel.easypermissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

	public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	private EasyPermissions() {
	}

	public static boolean hasPermissions(final Context context, final String... perms) {
		for (final String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void requestPermissions(final Fragment fragment, final String rationale,
										  final int requestCode, final String... perms) {
		boolean showRationale = false;
		for (final String perm : perms) {
			showRationale |= fragment.shouldShowRequestPermissionRationale(perm);
		}
		if (!showRationale) {
			fragment.requestPermissions(perms, requestCode);
			return;
		}
		new AlertDialog.Builder(fragment.getActivity())
				.setMessage(rationale)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						fragment.requestPermissions(perms, requestCode);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public static void onRequestPermissionsResult(final int requestCode, final String[] permissions,
												  final int[] grantResults, final Object... receivers) {
		final List<String> granted = new ArrayList<>();
		final List<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			(grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
		}
		for (final Object receiver : receivers) {
			if (receiver instanceof PermissionCallbacks) {
				if (!granted.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
				}
				if (!denied.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
				}
			}
			if (!granted.isEmpty() && denied.isEmpty()) {
				runAnnotatedMethods(receiver, requestCode);
			}
		}
	}

	private static void runAnnotatedMethods(final Object receiver, final int requestCode) {
		for (Class<?> type = receiver.getClass(); type != null; type = type.getSuperclass()) {
			for (final Method method : type.getDeclaredMethods()) {
				final AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
				if (annotation != null && annotation.value() == requestCode) {
					if (method.getParameterTypes().length > 0) {
						throw new IllegalStateException("@AfterPermissionGranted method takes arguments: " + method);
					}
					try {
						method.setAccessible(true);
						method.invoke(receiver);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					} catch (InvocationTargetException e) {
						throw new IllegalStateException(e.getCause());
					}
				}
			}
		}
	}
}
