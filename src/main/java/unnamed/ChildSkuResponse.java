package unnamed;

/** The child product that a set of chosen options leads to. */
public class ChildSkuResponse {

	private String sku;
	private String productName;
	private String basePrice;
	private String baseUnit;
	private String stock;

	public String getSku() {
		return sku;
	}

	public String getProductName() {
		return productName;
	}

	public String getBasePrice() {
		return basePrice;
	}

	public String getBaseUnit() {
		return baseUnit;
	}

	public String getStock() {
		return stock;
	}
}
