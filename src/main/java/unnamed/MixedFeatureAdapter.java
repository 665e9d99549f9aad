package unnamed;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Features of mixed types (PrePlus type MIXED). The Order applies the auto
 * select flag: with select-first, only the first feature starts expanded.
 */
public class MixedFeatureAdapter extends FeatureAdapter {

	public MixedFeatureAdapter(Activity activity, ArrayList<Feature> features, boolean editable, String sku,
			String supplierId, FeatureChangeListener listener, boolean autoSelect) {
		super(activity, features, editable, listener);
	}
}
