package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The selling units of a product, by name. */
public class SellingUnitAdapter extends ArrayAdapter<SellingUnit> {

	public SellingUnitAdapter(Activity activity, int layout, ArrayList<SellingUnit> units) {
		super(activity, layout, units);
	}
}
