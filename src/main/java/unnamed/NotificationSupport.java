package unnamed;

import android.app.Notification;
import android.content.Context;

/** Notification building for the service; the support library is not used here. */
public class NotificationSupport {

	public static class Builder extends Notification.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
