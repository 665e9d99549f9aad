package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Shows a dialog as soon as it is made. A button with empty text is left out; a pressed button is
 * reported to the activity when it is a DialogListener.
 */
public class MessageDialog {

	public MessageDialog(final Activity activity, String title, String message, final String positiveText,
			final String negativeText, final String requestType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
		if (!TextUtils.isEmpty(positiveText)) {
			builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (activity instanceof DialogListener) {
						((DialogListener) activity).onPositiveClick(requestType, positiveText);
					}
				}
			});
		}
		if (!TextUtils.isEmpty(negativeText)) {
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (activity instanceof DialogListener) {
						((DialogListener) activity).onNegativeClick(requestType, negativeText);
					}
				}
			});
		}
		builder.show();
	}
}
