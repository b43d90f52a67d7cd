package mobile.lms.bplus.istclub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps bitmaps on disk under the app's cache folder, one entry per key, compressed with the given
 * format and quality. Keys must suit DiskLruCache: lower-case letters, digits, '_' and '-'.
 */
public class DiskLruImageCache {

	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;

	private DiskLruCache mDiskCache;
	private CompressFormat mCompressFormat;
	private int mCompressQuality;

	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
			CompressFormat compressFormat, int quality) {
		mCompressFormat = compressFormat;
		mCompressQuality = quality;
		try {
			mDiskCache = DiskLruCache.open(new File(context.getCacheDir(), uniqueName), APP_VERSION,
					VALUE_COUNT, diskCacheSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, Bitmap data) {
		try {
			DiskLruCache.Editor editor = mDiskCache.edit(key);
			if (editor == null) {
				return;
			}
			OutputStream out = new BufferedOutputStream(editor.newOutputStream(0));
			boolean written = data.compress(mCompressFormat, mCompressQuality, out);
			out.close();
			if (written) {
				editor.commit();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the key has no entry or the entry cannot be read.
	 */
	public Bitmap getBitmap(String key) {
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = mDiskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			return BitmapFactory.decodeStream(snapshot.getInputStream(0));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
	}
}
