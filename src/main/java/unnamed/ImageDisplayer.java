package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Universal Image Loader's ImageLoader, set up by SwiftCloudApplication. */
public class ImageDisplayer extends ImageLoader {
}
