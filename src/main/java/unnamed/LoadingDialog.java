package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/** The "please wait" dialog shown while a request runs. */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setMessage("Loading...");
		setCancelable(false);
	}

	public void setLoadingMessage(String message) {
		setMessage(message);
	}
}
