package unnamed;

import android.app.Activity;

import java.util.ArrayList;

/** Features chosen from lists (PrePlus type LIST). */
public class ListFeatureAdapter extends FeatureAdapter {

	public ListFeatureAdapter(Activity activity, ArrayList<Feature> features, boolean editable, String sku,
			String supplierId, FeatureChangeListener listener, boolean autoSelect) {
		super(activity, features, editable, listener, autoSelect);
	}
}
