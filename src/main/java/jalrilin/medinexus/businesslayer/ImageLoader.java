package jalrilin.medinexus.businesslayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs: from a memory cache, or fetched on a background thread and set on the
 * UI thread. A failed fetch leaves the view as it was.
 */
public class ImageLoader {
	/**
	 * Static, so every ImageLoader shares one cache for the life of the process, keyed by the
	 * exact URL text.
	 */
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * At most two downloads run at once across all loaders.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// A cached image is set at once, on the caller's thread.
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					// decodeStream gives null for data that is not an image; nothing is cached
					// then, so a later call tries again.
					if (bitmap == null) {
						return;
					}
					cache.put(url, bitmap);
					// Views may only be touched on the UI thread, hence the post to the main
					// looper.
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
