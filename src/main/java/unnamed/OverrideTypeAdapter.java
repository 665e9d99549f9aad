/*
 * Each row shows the item's toString(), which OverrideType returns as its description.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The override types, by description. */
public class OverrideTypeAdapter extends ArrayAdapter<OverrideType> {

	public OverrideTypeAdapter(Activity activity, int layout, ArrayList<OverrideType> types) {
		super(activity, layout, types);
	}
}
