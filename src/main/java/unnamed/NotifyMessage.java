package unnamed;

import java.io.Serializable;

/** A message for the user; its id is a number. */
public class NotifyMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String text;
	private String dateTime;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getDateTime() {
		return dateTime;
	}
}
