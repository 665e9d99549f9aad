package unnamed;

import java.util.ArrayList;

/** An order saved earlier, reopened by the saved-orders screen. */
public class SavedOrder {

	private ArrayList<SavedOrderItem> items;

	public ArrayList<SavedOrderItem> getItems() {
		return items;
	}
}
