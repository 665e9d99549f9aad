package unnamed;

import android.graphics.Typeface;

/** The typeface of the app's text: the platform's default, as no font file is named. */
public class FontManager {

	private static final FontManager INSTANCE = new FontManager();

	public static FontManager getInstance() {
		return INSTANCE;
	}

	public Typeface getTypeface() {
		return Typeface.DEFAULT;
	}
}
