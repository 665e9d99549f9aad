package unnamed;

import java.io.Serializable;

/** A product option and the value chosen for it; highlighted marks it as still to choose. */
public class ProductOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String selectedValue;
	private boolean highlighted;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
}
