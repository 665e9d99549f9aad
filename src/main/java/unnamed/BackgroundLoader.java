package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.mivenex.swiftcloud.background.NotificationServiceBackground;

/** Run by each screen once it is set up: starts the service that polls for messages. */
public class BackgroundLoader implements Runnable {

	private final Activity activity;

	public BackgroundLoader(Activity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.startService(new Intent(activity, NotificationServiceBackground.class));
	}
}
