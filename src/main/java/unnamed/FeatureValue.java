package unnamed;

/** The value chosen for a feature. */
public class FeatureValue {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
