package unnamed;

import java.util.ArrayList;

/** The option names of a product. */
public class ProductOptionsResponse {

	private ArrayList<String> options;

	public ArrayList<String> getOptions() {
		return options;
	}
}
