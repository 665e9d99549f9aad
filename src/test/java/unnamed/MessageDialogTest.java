/*
 * Tests MessageDialog and AppUtils.isSessionValid. ListeningActivity implements DialogListener so
 * it can host a dialog and record each button callback with its arguments. The first test shows
 * two dialogs, presses one button on each, and compares the recorded calls in order. The second
 * test clears the stored user_id and checks that the session is no longer valid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.mivenex.swiftcloud.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessageDialogTest extends AppTest {

	public static class ListeningActivity extends Activity implements DialogListener {
		/**
		 * Each entry is the button kind followed by the two arguments, in the order the callbacks
		 * arrive.
		 */
		final List<String> clicks = new ArrayList<String>();

		public void onPositiveClick(String apiName, String messageType) {
			clicks.add("positive " + apiName + " " + messageType);
		}

		public void onNegativeClick(String apiName, String messageType) {
			clicks.add("negative " + apiName + " " + messageType);
		}
	}

	@Test
	public void aButtonCallsTheActivityBackWithTheDialogsType() {
		ListeningActivity activity = Robolectric.buildActivity(ListeningActivity.class).setup().get();
		// The constructor shows the dialog itself; the test finds it through ShadowAlertDialog.
		new MessageDialog(activity, "Basket", "Remove the line?", "Yes", "No", "DeleteLine");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		new MessageDialog(activity, "Basket", "Added", "Ok", "", "InsertIntoBasket");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() runs posted main-looper work so both callbacks have been recorded before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		// Each entry gives the dialog's last constructor argument as apiName and the pressed
		// button's text as messageType.
		assertEquals("[negative DeleteLine No, positive InsertIntoBasket Ok]", activity.clicks.toString());
	}

	@Test
	public void aSessionIsValidOnceAUserIdIsStored() {
		// A stored user id makes the session valid, and an empty one makes it invalid.
		assertTrue(AppUtils.isSessionValid(app()));
		setting("user_id", "");
		assertFalse(AppUtils.isSessionValid(app()));
	}
}
