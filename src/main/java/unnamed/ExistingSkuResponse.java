package unnamed;

/** The product that a set of feature values leads to; result is "FeatureNotExist" when there is none. */
public class ExistingSkuResponse extends ApiResponse {

	private String result;
	private String sku;
	private String productName;
	private String stock;
	private String imageUrl;
	private String imageBaseUrl;

	public String getResult() {
		return result;
	}

	public String getSku() {
		return sku;
	}

	public String getProductName() {
		return productName;
	}

	public String getStock() {
		return stock;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImageBaseUrl() {
		return imageBaseUrl;
	}

}
