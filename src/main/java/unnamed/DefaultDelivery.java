/*
 * Gson fills it from a GetDefaultDelivery reply, matching JSON keys to field names. It has no
 * ApiResponse base, so the reply's own message key is its only status text. Every value is a
 * read-only string, and any key missing from the reply stays null.
 */
package unnamed;

/** An account's default delivery. */
public class DefaultDelivery {

	private String message;
	private String deliveryCode;
	private String deliveryName;
	private String deliveryContact;
	/**
	 * The four address lines are kept as separate strings, each null when absent.
	 */
	private String address1;
	private String address2;
	private String address3;
	private String address4;
	private String town;
	private String county;
	private String postcode;
	private String country;
	private String phone;
	private String deliveryDate;
	private String notes;

	public String getMessage() {
		return message;
	}

	public String getDeliveryCode() {
		return deliveryCode;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public String getDeliveryContact() {
		return deliveryContact;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getAddress3() {
		return address3;
	}

	public String getAddress4() {
		return address4;
	}

	public String getTown() {
		return town;
	}

	public String getCounty() {
		return county;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getCountry() {
		return country;
	}

	public String getPhone() {
		return phone;
	}

	public String getDeliveryDate() {
		return deliveryDate;
	}

	public String getNotes() {
		return notes;
	}
}
