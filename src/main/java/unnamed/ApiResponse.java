package unnamed;

/** A server reply: its status, the title and message to show, and the dialog's button texts. */
public class ApiResponse {

	private String status;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	private String basketCount;

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getPositiveText() {
		return positiveText;
	}

	public String getNegativeText() {
		return negativeText;
	}

	public String getBasketCount() {
		return basketCount;
	}
}
