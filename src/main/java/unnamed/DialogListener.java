package unnamed;

/** Told which button of a MessageDialog was pressed, with the dialog's type and the button's text. */
public interface DialogListener {

	void onPositiveClick(String apiName, String messageType);

	void onNegativeClick(String apiName, String messageType);
}
