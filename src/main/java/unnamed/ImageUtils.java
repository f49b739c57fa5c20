package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileNotFoundException;

public final class ImageUtils {
  private static final String TAG = "ImagePicker";

  /**
   * Public and mutable. No method shown reads it.
   */
  public static int MAX_IMAGE_SIZE = 400;

  /**
   * Get the real orientation code of an image as stored in the MediaStore.
   *
   * @param context Context to access to the {@link ContentResolver}
   * @param uri     URI to the image
   * @return The orientation of the image, or 0 when it is not available.
   */
  public static int getExifOrientation(final Context context, final Uri uri) {
    final String orientationColumn[] = {MediaStore.Images.Media.ORIENTATION};
    Cursor cur = null;
    try {
      // Reads only the MediaStore orientation column. Non-MediaStore URIs, an empty cursor or any
      // error all give 0.
      cur = context.getContentResolver().query(uri, orientationColumn, null, null, null);
      if (cur != null && cur.moveToFirst()) {
        return cur.getInt(cur.getColumnIndex(orientationColumn[0]));
      }
    } catch (final Exception nf) {
      // Orientation not available; 0 is returned
    } finally {
      if (cur != null) {
        cur.close();
      }
    }
    return 0;
  }

  /**
   * Decodes a bitmap from a content URI, subsampling it when the file is larger than the given size
   *
   * @param context Context to access to the content resolver
   * @param uri     URI to the image
   * @param maxSize The maximum file size in bytes; 0 or less uses the configured "photo.maxSize" in KB
   * @return A bitmap object containing scaled data, or null on error
   */
  public static Bitmap decodeSampledBitmap(final Context context, final Uri uri, final int maxSize) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = 1;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    // A positive maxSize is in bytes. Otherwise "photo.maxSize" is read in KB, default 200, which
    // gives 204800 bytes.
    final int max = maxSize > 0 ? maxSize : AppSettings.getInstance().getInteger("photo.maxSize", Integer.valueOf(200)) * 1024;
    AssetFileDescriptor assetFileDescriptor = null;
    try {
      assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
      final long s = assetFileDescriptor.getLength();
      if (s > max) {
        // The sample size grows with file size, not pixel size. Example: 1,000,000 bytes against
        // 204,800 gives 4, plus 1, so 5.
        options.inSampleSize = (int)s / max + 1;
      }
    } catch (final FileNotFoundException e) {
      // The descriptor then stays null, so the decode below throws and null is returned.
      Log.e(TAG, "FileNotFoundException");
    }
    Bitmap bitmap;
    try {
      // RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
      bitmap = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
      new StringBuilder().append(options.inSampleSize).append(" sample method bitmap ... " + bitmap.getWidth() + " " + bitmap.getHeight());
    } catch (final Exception e) {
      e.printStackTrace();
      bitmap = null;
    }

    return bitmap;
  }

  /**
   * Rotate and image around its center, given the number of degrees to rotate.
   *
   * @param bitmap     The bitmap to be rotated
   * @param degrees    The number of degrees to rotate the image
   * @return The resulting rotated bitmap
   */
  public static Bitmap rotateBitmap(final Bitmap bitmap, final int degrees) {
    // Returns the same instance when there is nothing to rotate or it is recycled. Otherwise a new
    // filtered bitmap is returned and the input is left untouched.
    if (degrees != 0 && bitmap != null) {
      if (!bitmap.isRecycled()) {
        final Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
      }
    }

    return bitmap;
  }

}
