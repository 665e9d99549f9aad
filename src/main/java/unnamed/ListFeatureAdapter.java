package unnamed;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Features chosen from lists (PrePlus type LIST). The Order applies the auto
 * select flag: with select-first, only the first feature starts expanded.
 */
public class ListFeatureAdapter extends FeatureAdapter {

	public ListFeatureAdapter(Activity activity, ArrayList<Feature> features, boolean editable, String sku,
			String supplierId, FeatureChangeListener listener, boolean autoSelect) {
		super(activity, features, editable, listener);
	}
}
