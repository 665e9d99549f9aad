/*
 * Holds one PrePlus reply in read-only fields: the features and their type, the id, the button
 * text and two flags, autoSelect kept as text and selectFirst as a boolean that is false unless
 * the reply sets it.
 */
package unnamed;

import java.util.ArrayList;

/** A product's PrePlus features and how they are chosen. */
public class PrePlusResponse extends ApiResponse {

	private String buttonText;
	private String autoSelect;
	private String featureType;
	private String prePlusId;
	private ArrayList<Feature> features;
	private boolean selectFirst;

	public String getButtonText() {
		return buttonText;
	}

	public String getAutoSelect() {
		return autoSelect;
	}

	public String getFeatureType() {
		return featureType;
	}

	public String getPrePlusId() {
		return prePlusId;
	}

	public ArrayList<Feature> getFeatures() {
		return features;
	}

	public boolean isSelectFirst() {
		return selectFirst;
	}
}
