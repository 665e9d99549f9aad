package unnamed;

/** A unit a product is sold in. */
public class SellingUnit {

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
