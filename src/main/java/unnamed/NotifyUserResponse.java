package unnamed;

import java.util.ArrayList;

/** The messages waiting for the user. */
public class NotifyUserResponse extends ApiResponse {

	private ArrayList<NotifyMessage> messages;

	public ArrayList<NotifyMessage> getMessages() {
		return messages;
	}
}
