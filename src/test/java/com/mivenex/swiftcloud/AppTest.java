package com.mivenex.swiftcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

import unnamed.LoadingDialog;

/**
 * Runs the app against the stub server on a free loopback port, with a user signed in as the
 * sign-in screen would leave it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		setting("server_url", server.baseUrl());
		setting("user_id", "demo");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	public static SwiftCloudApplication app() {
		return SwiftCloudApplication.getInstance();
	}

	public static void setting(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
	}

	/** Runs the main looper until the condition holds (replies arrive on it), failing after 10 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos();
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for the view to show the text. */
	protected static void awaitText(final TextView view, final String text) throws InterruptedException {
		try {
			await(() -> text.equals(view.getText().toString()));
		} catch (AssertionError e) {
			throw new AssertionError("expected \"" + text + "\" but was \"" + view.getText() + "\"");
		}
	}

	/** The message of the latest message dialog shown (loading dialogs aside), or null. */
	protected static String lastMessage() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof LoadingDialog)) {
				CharSequence message = shadowOf((AlertDialog) shown.get(i)).getMessage();
				return message == null ? "" : message.toString();
			}
		}
		return null;
	}

	protected static boolean loadingShown() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof LoadingDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Lets the given time pass on the main looper. */
	public static void advance(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}
}
