package unnamed;

/** The company search screen's name for FontManager. */
public class FontProvider extends FontManager {
}
