/*
 * Shared constants: an album name string and the accepted image file extensions.
 */
package jalrilin.medinexus.businesslayer;

import java.util.Arrays;
import java.util.List;

public class AppConstant {
	public static final String PHOTO_ALBUM = "medinexus";
	public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png", "gif");
}
