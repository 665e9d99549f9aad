/*
 * Holds static helpers for the session check, hiding the soft keyboard and debug logging under one
 * tag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mivenex.swiftcloud.SwiftCloudApplication;

public class AppUtils {

	private static final String TAG = "SwiftCloud";

	/** A session is valid once the sign-in has stored a user id. */
	public static boolean isSessionValid(Context context) {
		// Ignores the context and checks the stored user id on every call.
		return SwiftCloudApplication.getInstance().isLoggedIn();
	}

	public static void hideKeyboard(Activity activity) {
		View focused = activity.getCurrentFocus();
		// With no focused view there is no window token to use, so it does nothing.
		if (focused != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
