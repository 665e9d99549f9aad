package unnamed;

import java.util.ArrayList;

/** A PrePlus feature: a LIST feature takes one of its values, any other type a typed value. */
public class Feature {

	private String prompt;
	private String type;
	private String defaultValue;
	private ArrayList<String> values;
	private FeatureValue featureValue;
	private boolean expanded = true;

	public String getPrompt() {
		return prompt;
	}

	public String getType() {
		return type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public ArrayList<String> getValues() {
		return values;
	}

	public FeatureValue getFeatureValue() {
		return featureValue;
	}

	public void setFeatureValue(FeatureValue featureValue) {
		this.featureValue = featureValue;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
