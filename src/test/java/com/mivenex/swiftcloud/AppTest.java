package com.mivenex.swiftcloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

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

	protected static SwiftCloudApplication app() {
		return SwiftCloudApplication.getInstance();
	}

	protected static void setting(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
	}

	/** Runs the main looper until the condition holds (replies arrive on it), failing after 10 s. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos();
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Lets the given time pass on the main looper. */
	protected static void advance(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}
}
