package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The values of one level of extras, its title first. */
public class ListExtraAdapter extends ArrayAdapter<String> {

	public ListExtraAdapter(Activity activity, int layout, ArrayList<String> values) {
		super(activity, layout, values);
	}
}
