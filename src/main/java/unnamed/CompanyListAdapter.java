/*
 * Each row is the platform one-line text item holding the company's toString text.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The companies a search found. */
public class CompanyListAdapter extends ArrayAdapter<CompanyItem> {

	public CompanyListAdapter(Activity activity, ArrayList<CompanyItem> companies) {
		super(activity, android.R.layout.simple_list_item_1, companies);
	}
}
