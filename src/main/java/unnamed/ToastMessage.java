package unnamed;

import android.app.Activity;
import android.widget.Toast;

/** Shows a short toast as soon as it is made. */
public class ToastMessage {

	public ToastMessage(Activity activity, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
