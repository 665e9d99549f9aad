package unnamed;

import java.util.ArrayList;

/** A product's tech sheets: their files under a base URL. */
public class TechSheetResponse extends ApiResponse {

	private String baseUrl;
	private ArrayList<TechSheetFile> files;

	public String getBaseUrl() {
		return baseUrl;
	}

	public ArrayList<TechSheetFile> getFiles() {
		return files;
	}
}
