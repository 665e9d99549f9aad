package unnamed;

import java.util.ArrayList;

/** The options of a product that has child products. */
public class ProductOptionListResponse {

	private ArrayList<ProductOption> options;

	public ArrayList<ProductOption> getOptions() {
		return options;
	}
}
