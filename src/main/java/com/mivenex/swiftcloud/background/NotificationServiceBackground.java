/*
 * Polls the server for user notifications while the service runs. Each start reads the poll
 * interval from settings and, if the user is logged in, sends a "NotifyUser" ApiTask. Every
 * response or failure schedules the next request on the handler after the interval, so one request
 * keeps the chain going until the user logs out or onDestroy clears the queue. An "Ok" response
 * with messages posts one system notification per message and passes the list to the application's
 * notification listener. onBind returns null, so the service can only be started, not bound.
 */
package com.mivenex.swiftcloud.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.mivenex.aaaoriental.R;
import com.mivenex.swiftcloud.MessagesActivity;
import com.mivenex.swiftcloud.NotifyUserList;
import com.mivenex.swiftcloud.SwiftCloudApplication;
import com.mivenex.swiftcloud.receiver.NotificationService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.TextUtils;

import unnamed.ApiTask;
import unnamed.ApiListener;
import unnamed.NotifyMessage;
import unnamed.NotifyUserResponse;
import unnamed.RequestMessageBuilder;

public class NotificationServiceBackground extends Service implements ApiListener{

	private static final String TAG = "NotificationServiceBackground";

	private Context context;
	Handler handler = new Handler();
	Runnable refreshRunnable;
	long refreshIntervalMillis = 300000; // 5 min, unless the notification interval setting gives one

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "Service created");
		context = this;
	}	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.e(TAG, "onStartCommand called");
		// For example, a setting of "60" gives 60 * 1000 = 60000 ms. A non-numeric value throws
		// NumberFormatException.
		if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getNotificationInterval())) {
			// The setting is in seconds.
			refreshIntervalMillis = Integer.parseInt(SwiftCloudApplication.getInstance().settings.getNotificationInterval()) * 1000;
		}
		// When logged out, no request is sent and nothing is scheduled, so polling resumes only on
		// a later start.
		if (SwiftCloudApplication.getInstance().isLoggedIn()) {
			requestNotifications();			
		} 
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the queued polls; a new start begins polling again.
		handler.removeCallbacksAndMessages(null);
	}

	private void requestNotifications() {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("p_module","NotifyUser"));
		nameValuePairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getUserId()));
		nameValuePairs.add(new BasicNameValuePair("p_msg", RequestMessageBuilder.buildNotifyUserMessage(SwiftCloudApplication.getInstance().getUserId())));
		new ApiTask(context, nameValuePairs, "NotifyUser").execute();
	}


	@Override
	public void onFailure(String requestType, Exception exception) {

		// A failed request still schedules the next poll, so one error does not stop polling.
		refreshRunnable = new Runnable() {
			public void run() {
				Log.e("notifyUser", "notifyUser() called");
				if (SwiftCloudApplication.getInstance().isLoggedIn()) {
					requestNotifications();					
				}
			}
		};
		handler.postDelayed(refreshRunnable, refreshIntervalMillis);
	}

	@Override
	public void onResponse(String requestType, Object response, ArrayList<?> result) {
		
		if (requestType.equalsIgnoreCase("NotifyUser")) {
			if (response != null) {
				if (response != null) {
					NotifyUserResponse notifyUserMessage = (NotifyUserResponse) response;
					if (notifyUserMessage.getStatus() != null && notifyUserMessage.getStatus().equalsIgnoreCase("Ok")) {
						if (notifyUserMessage.getMessages() != null && notifyUserMessage.getMessages().size() > 0) {
							new Intent(context, NotifyUserList.class).putExtra("messagelist", notifyUserMessage.getMessages());							
							if (notifyUserMessage.getMessages() != null && notifyUserMessage.getMessages().size() > 0) {
								for (int i = 0; i < notifyUserMessage.getMessages().size(); i++) {
									NotifyMessage message = notifyUserMessage.getMessages().get(i);
									// Each notification carries the total message count of this
									// response along with its own message.
									showNotification(message, notifyUserMessage.getMessages().size());
								}
							}
							// The listener is optional; notifications are posted whether or not
							// one is set.
							if (SwiftCloudApplication.getInstance().getNotificationListener() != null) {
								SwiftCloudApplication.getInstance().getNotificationListener().onNotificationsReceived(notifyUserMessage.getMessages());
							}
						}
					}
				}
			}
		}
		// Scheduled for every request type and status, including empty or non-"Ok" responses. The
		// runnable checks login again when it fires, ending the chain after logout.
		refreshRunnable = new Runnable() {
			public void run() {
				Log.e("notifyUser", "notifyUser() called");
				if (SwiftCloudApplication.getInstance().isLoggedIn()) {
					requestNotifications();					
				}
			}
		};
		handler.postDelayed(refreshRunnable, refreshIntervalMillis);

	}
	
	/**
	 * Builds a collapsed and an expanded custom layout for one message. The message id must be a
	 * numeric string: it is both the notification id and the close intent's request code. If
	 * parseInt fails, the Throwable catch drops this notification without affecting the others.
	 */
	public void showNotification(NotifyMessage message, int notifyUserMessageSize) {
		 
		try {
			
			@SuppressWarnings("deprecation")
			NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			@SuppressWarnings("deprecation")
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			
			//--------- big layout----------//
			RemoteViews bigExpandedView = new RemoteViews(getPackageName(),R.layout.notification_list_item);
			bigExpandedView.setTextViewText(R.id.tvMessageTitle, "" + getString(R.string.app_name));
			bigExpandedView.setTextViewText(R.id.tvMessageTitletext, "" + message.getTitle());
			bigExpandedView.setTextViewText(R.id.tvMessageText, "" + message.getText());
			bigExpandedView.setTextViewText(R.id.tvDateTime, "" + message.getDateTime());
			// When the user clicks on the notification, start MessagesActivity 				 
			PendingIntent launchNotifyUser = PendingIntent.getActivity(this, 0, new Intent(this,MessagesActivity.class), 0);
			Intent updateIntent = new Intent(this, NotificationService.class);
			updateIntent.putExtra("action", "NotifyUpdate");
			updateIntent.putExtra("message", message);
			updateIntent.putExtra("count", notifyUserMessageSize);					
			// The message id is the request code, so close intents for different messages are kept
			// apart. PendingIntents that differ only in extras would otherwise be merged. A repeated
			// id gets this message's extras.
			PendingIntent closePendingIntent = PendingIntent.getService(this, Integer.parseInt(message.getId()), updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			bigExpandedView.setOnClickPendingIntent(R.id.btnClose, closePendingIntent);
			
			// If the status bar is clicked, start the Activity     
			Notification notification = builder
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(launchNotifyUser)       
					.setPriority(Notification.PRIORITY_MAX).build();     
			// The expanded layout; contentView below sets the collapsed one.
			notification.bigContentView = bigExpandedView;
			
			//--------- small layout----------//
			RemoteViews smallExpandedView = new RemoteViews(getPackageName(),R.layout.small_notification_layout);
			smallExpandedView.setTextViewText(R.id.tvMessageTitlesmall, ""+message.getTitle());			
			Intent messageIntent = new Intent(this,MessagesActivity.class);
			messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			PendingIntent clickIntent =	PendingIntent.getActivity(this, 0, messageIntent, 0);					
			Intent closeintent = new Intent(this, NotificationService.class);
			updateIntent.putExtra("action", "NotifyUpdate");
			updateIntent.putExtra("message", message);
			updateIntent.putExtra("count", notifyUserMessageSize);			
			PendingIntent.getService(this, Integer.parseInt(message.getId()), closeintent, Intent.FILL_IN_DATA);
			// Both close buttons fire the same PendingIntent, carrying this message and count to
			// NotificationService.
			smallExpandedView.setOnClickPendingIntent(R.id.btnClosesmall, closePendingIntent);
			notification.contentView = smallExpandedView;
			
			// Removes the notification when the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Posting with an id already shown replaces that notification instead of adding a
			// second one.
			mgr.notify(Integer.parseInt(message.getId()), notification);
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
