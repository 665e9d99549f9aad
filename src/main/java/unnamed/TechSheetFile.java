package unnamed;

/** One tech sheet file. */
public class TechSheetFile {

	private String fileName;

	public String getFileName() {
		return fileName;
	}
}
