/*
 * Each start cancels at most one notification and then stops this service for that start id.
 */
package com.mivenex.swiftcloud.receiver;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.NotifyMessage;

/** Reached by a message notification's close button ("NotifyUpdate"): removes that notification. */
public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Cannot be bound and is only reached through startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "NotifyUpdate".equals(intent.getStringExtra("action"))) {
			NotifyMessage message = (NotifyMessage) intent.getSerializableExtra("message");
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The message id must be a decimal int string, or parseInt throws.
			manager.cancel(Integer.parseInt(message.getId()));
		}
		stopSelf(startId);
		// Not restarted after the system kills it.
		return START_NOT_STICKY;
	}
}
