/*
 * Gson fills it from each element of a CompanySearch reply array. toString supplies the text its
 * list row shows.
 */
package unnamed;

/** A company found by the company search. */
public class CompanyItem {

	private String name;
	private String registrationNumber;
	private String vatNumber;
	private String website;

	public String getName() {
		return name;
	}

	public String getRegistrationNumber() {
		return registrationNumber;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public String getWebsite() {
		return website;
	}

	@Override
	public String toString() {
		// Any field missing from the reply shows as the text "null".
		return name + "\n" + registrationNumber + "  " + vatNumber + "  " + website;
	}
}
