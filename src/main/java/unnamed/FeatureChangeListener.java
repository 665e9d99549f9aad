package unnamed;

import java.util.ArrayList;

/** Told by the feature adapters when the user changes a feature value. */
public interface FeatureChangeListener {

	void onFeatureChanged(boolean extraChanged);

	void onExtrasChanged(ArrayList<String> selectedExtras);
}
