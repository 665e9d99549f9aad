/*
 * Robolectric tests for NotificationServiceBackground, which polls the test server with NotifyUser
 * requests and posts each returned message as its own notification. startService() starts the
 * service and waits until its refreshRunnable field is set, which the tests take as the end of the
 * first poll. The server hands out each message only once per user, so later polls return only
 * messages not yet delivered. Later polls are triggered by moving time forward with advance(). The
 * close intent sent by a notification's button is run through NotificationService by hand.
 */
package com.mivenex.swiftcloud.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivenex.aaaoriental.R;
import com.mivenex.swiftcloud.AppTest;
import com.mivenex.swiftcloud.MessagesActivity;
import com.mivenex.swiftcloud.SwiftCloudApplication;
import com.mivenex.swiftcloud.receiver.NotificationService;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.StubServer;
import unnamed.NotifyMessage;

public class NotificationServiceBackgroundTest extends AppTest {

	private static NotificationManager manager() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Starts the service and waits until its first poll is answered (or has failed). */
	private static NotificationServiceBackground startService() throws InterruptedException {
		// startCommand(0, 1) starts the service with no flags and start id 1.
		NotificationServiceBackground service = Robolectric.buildService(NotificationServiceBackground.class).create()
				.startCommand(0, 1).get();
		// refreshRunnable is read directly, so the field must stay visible to this package.
		await(() -> service.refreshRunnable != null);
		return service;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void eachMessageBecomesItsOwnNotificationAndTheListenerIsTold() throws Exception {
		final List<NotifyMessage> told = new ArrayList<NotifyMessage>();
		app().setNotificationListener(new SwiftCloudApplication.NotificationListener() {
			public void onNotificationsReceived(ArrayList<NotifyMessage> messages) {
				told.addAll(messages);
			}
		});
		// The listener set on the application must receive the same two messages that became
		// notifications.
		startService();
		assertEquals(2, shadowOf(manager()).size());
		assertEquals(2, told.size());
		// The notifications are looked up by ids 101 and 102, one per message; 102 holds the
		// second message.
		Notification second = shadowOf(manager()).getNotification(102);
		// The collapsed view uses the small layout. The expanded view uses the list item layout,
		// which carries the title, text and time.
		assertEquals(R.layout.small_notification_layout, second.contentView.getLayoutId());
		assertEquals(R.layout.notification_list_item, second.bigContentView.getLayoutId());
		// apply() inflates the RemoteViews so the text set on them can be read back from real
		// views.
		View big = second.bigContentView.apply(app(), null);
		assertEquals("New price list", text(big, R.id.tvMessageTitletext));
		assertEquals("Prices for January are now available.", text(big, R.id.tvMessageText));
		assertEquals("2026-12-16 11:05", text(big, R.id.tvDateTime));
		assertEquals("New price list", text(second.contentView.apply(app(), null), R.id.tvMessageTitlesmall));
		// Tapping the notification must open MessagesActivity; the PendingIntent's saved intent
		// names its target.
		assertEquals(MessagesActivity.class.getName(),
				shadowOf(second.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theCloseButtonRemovesItsNotification() throws Exception {
		startService();
		Notification first = shadowOf(manager()).getNotification(101);
		// Clicking the close button in the inflated small view fires its PendingIntent, which
		// Robolectric records as a started service.
		first.contentView.apply(app(), null).findViewById(R.id.btnClosesmall).performClick();
		Intent close = shadowOf(app()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), close.getComponent().getClassName());
		// The recorded intent is handed to a NotificationService built here, because nothing else
		// delivers it in the test.
		Robolectric.buildService(NotificationService.class, close).create().startCommand(0, 1);
		// Only notification 101 is cancelled, and the other one stays.
		assertNull(shadowOf(manager()).getNotification(101));
		assertEquals(1, shadowOf(manager()).size());
	}

	/** Starts the service and checks that it polls again once the interval has passed, and not before. */
	private void assertPollsAgainAfter(Duration interval) throws Exception {
		// The first poll runs at start, so exactly one NotifyUser request is counted before any
		// time passes.
		startService();
		// One second short of the interval must not poll. The sleep leaves room for a request that
		// should not come.
		advance(interval.minusSeconds(1));
		Thread.sleep(200);
		assertEquals(1, server.received("NotifyUser"));
		advance(Duration.ofSeconds(1));
		await(() -> server.received("NotifyUser") == 2);
	}

	@Test
	public void pollsAgainAfterTheConfiguredInterval() throws Exception {
		// An interval setting of "60" means 60 seconds between polls.
		setting("notification_interval", "60");
		assertPollsAgainAfter(Duration.ofSeconds(60));
	}

	@Test
	public void withoutAnIntervalSettingPollsEveryFiveMinutes() throws Exception {
		// An empty interval setting falls back to five minutes.
		setting("notification_interval", "");
		assertPollsAgainAfter(Duration.ofMinutes(5));
	}

	@Test
	public void withNoMessagesNothingShowsAndPollingGoesOn() throws Exception {
		// The user "nobody" gets an empty message list. No notification is shown, but the next
		// poll must still be scheduled.
		setting("user_id", "nobody");
		startService();
		assertEquals(0, shadowOf(manager()).size());
		advance(Duration.ofMinutes(5));
		await(() -> server.received("NotifyUser") == 2);
	}

	@Test
	public void withTheServerDownPollingGoesOn() throws Exception {
		// The port is kept so the new server can be started at the same address the app calls.
		int port = new URL(server.baseUrl()).getPort();
		server.stop();
		// The first poll fails against the stopped server. The next poll is the restarted server's
		// first NotifyUser request, and it delivers both messages.
		startService();
		server = StubServer.start(port);
		advance(Duration.ofMinutes(5));
		await(() -> server.received("NotifyUser") == 1);
		await(() -> shadowOf(manager()).size() == 2);
	}

	@Test
	public void signedOutNothingIsAsked() throws Exception {
		// An empty user id means signed out: the service must send no request and leave
		// refreshRunnable null.
		setting("user_id", "");
		NotificationServiceBackground service = Robolectric.buildService(NotificationServiceBackground.class).create()
				.startCommand(0, 1).get();
		// The pause gives a request, had one been sent, time to reach the server.
		Thread.sleep(200);
		assertEquals(0, server.received("NotifyUser"));
		assertNull(service.refreshRunnable);
		assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());
	}
}
