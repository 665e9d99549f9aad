/*
 * Gson fills it from a CalculatePrice reply, matching JSON keys to field names. The ApiResponse
 * status and dialog texts come in the same object. Every value stays the string the server sent,
 * and keys absent from the reply read as null.
 */
package unnamed;

/** The price of an order line, with the labels and values to show. */
public class CalculatePriceResponse extends ApiResponse {

	private String priceValue;
	private String basePrice;
	private String baseUnit;
	private String code1;
	private String priceBreaks;
	private String favourite;
	private String techSheetCount;
	/**
	 * Each label field pairs with the value field of the same number.
	 */
	private String label1;
	private String value1;
	private String label2;
	private String value2;
	private String label3;
	private String value3;
	private String priceCode;
	private String condType;
	private String netPrice;
	private String grossPrice;

	public String getPriceValue() {
		return priceValue;
	}

	public String getBasePrice() {
		return basePrice;
	}

	public String getBaseUnit() {
		return baseUnit;
	}

	public String getCode1() {
		return code1;
	}

	public String getPriceBreaks() {
		return priceBreaks;
	}

	public String getFavourite() {
		return favourite;
	}

	public String getTechSheetCount() {
		return techSheetCount;
	}

	public String getLabel1() {
		return label1;
	}

	public String getValue1() {
		return value1;
	}

	public String getLabel2() {
		return label2;
	}

	public String getValue2() {
		return value2;
	}

	public String getLabel3() {
		return label3;
	}

	public String getValue3() {
		return value3;
	}

	public String getPriceCode() {
		return priceCode;
	}

	public String getCondType() {
		return condType;
	}

	public String getNetPrice() {
		return netPrice;
	}

	public String getGrossPrice() {
		return grossPrice;
	}
}
