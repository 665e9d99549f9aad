package unnamed;

import android.app.Activity;

import java.util.ArrayList;

/** Features of any other PrePlus type: typed values that lead to no other product. */
public class SimpleFeatureAdapter extends FeatureAdapter {

	public SimpleFeatureAdapter(Activity activity, ArrayList<Feature> features, boolean editable) {
		super(activity, features, editable, null);
	}
}
