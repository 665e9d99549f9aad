package unnamed;

import java.util.ArrayList;

/** One level of extras (or an option's values): its title and the values to choose from. */
public class ListExtraResponse {

	private String title;
	private ArrayList<String> values;

	public String getTitle() {
		return title;
	}

	public ArrayList<String> getValues() {
		return values;
	}
}
