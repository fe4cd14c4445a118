/*
 * Decodes images from a file path or a content Uri into bitmaps that fit the AppState image size
 * limits, can rotate them, and encodes bitmaps as JPEG bytes. Both decoders first read only the
 * dimensions with inJustDecodeBounds, then choose a sample size, then decode the pixels.
 * decodeScaledFile then passes the result through resizeBitmap for an exact fit. Out-of-memory
 * errors are caught and lead to a coarser sample or a null result, so callers must handle null.
 */
package vn.tordavio.wifimaps.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtils {
	final static int maxWidth = AppState.imageMaxWidth;
	final static int maxHeight = AppState.imageMaxHeight;
	public static Bitmap decodeScaledFile(String fileName, int rotation) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		int x = options.outWidth;
		int y = options.outHeight;
		float bx = (float) x / (float) maxWidth;
		float by = (float) y / (float) maxHeight;
		// Sample size is the larger of the two size ratios, rounded down. For example, a 4000x3000
		// file against an 800x600 limit gives ratios 5 and 5, so scale is 5. An image already
		// inside the limits gives 0, which BitmapFactory treats as 1.
		int scale = (int) Math.floor(bx < by ? by : bx);
		Bitmap bmp = null;
		int i = scale;

		// Each OutOfMemoryError raises the sample size by one and tries again. Past 16, or when
		// the starting scale is already above 16, the method returns null.
		while (i <= 16) {
			options = new BitmapFactory.Options();
			options.inSampleSize = i;
			try {
				bmp = resizeBitmap(BitmapFactory.decodeFile(fileName, options),
						maxWidth, maxHeight, rotation);
				return bmp;
			} catch (OutOfMemoryError e) {
				Logger.logError(e.getMessage());
				i++;
			}
		}
		return bmp;
	}

	/**
	 * Encodes at JPEG quality 100 into a buffer that starts at 1 MB. Returns null if compress
	 * reports failure or memory runs out.
	 */
	public static byte[] toJpegBytes(Bitmap srcbmp) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream outs = new ByteArrayOutputStream(1024 * 1024);
			if (srcbmp.compress(Bitmap.CompressFormat.JPEG, 100, outs))
				bytes = outs.toByteArray();
		} catch (OutOfMemoryError e) {
			Logger.logError(e.getMessage());
		}

		return bytes;
	}

	public static Bitmap resizeBitmap(Bitmap srcbmp, int maxX, int maxY,
			int rotation) {
		if (srcbmp == null) {
			return null;
		}
		Bitmap newbmp = null;
		try {
			Matrix matrix = new Matrix();

			int x = srcbmp.getWidth();
			int y = srcbmp.getHeight();

			int longSide = x;
			int shortSide = y;
			if (y > x) {
				longSide = y;
				shortSide = x;
			}

			// The long side is fitted against maxX and the short side against maxY. For example,
			// 1200x1600 with limits 800x600 gives min(800/1600, 600/1200) = 0.5, so the result is
			// 600x800.
			float scale = Math.min(maxX / (float) longSide, maxY
					/ (float) shortSide);

			// Only shrinks: a scale of 1 or more leaves the size unchanged. Rotation is applied
			// after the scaling.
			if (scale < 1)
				matrix.setScale(scale, scale);

			if (rotation != 0)
				matrix.postRotate(rotation);

			newbmp = Bitmap.createBitmap(srcbmp, 0, 0, x, y, matrix, true);
			Logger.logDebug("resize: newX: " + newbmp.getWidth() + " newY: "
					+ newbmp.getHeight());
		} catch (Exception e) {
			newbmp = null;
			Logger.logError(e.getMessage());
		}
		return newbmp;
	}

	public static int calculateSampleSize(BitmapFactory.Options options, int maxX,
			int maxY) {
		final int originHeight = options.outHeight;
		final int originWidth = options.outWidth;
		int inSampleSize = 1;

		// The divisor is chosen by the longer side and uses integer division. For example, 3000
		// tall and 2000 wide with maxY 1000 gives 3. Images within both limits get 1.
		if (originHeight > maxY || originWidth > maxX) {
			if (originHeight > originWidth) {
				inSampleSize = originHeight / maxY;
			} else {
				inSampleSize = originWidth / maxX;
			}
		}
		return inSampleSize;
	}

	public static Bitmap decodeUri(final Activity act, final Uri selectedImage) {
		try {
			final ParcelFileDescriptor parcelFileDescriptor = act
					.getContentResolver().openFileDescriptor(selectedImage,
							"r");
			FileDescriptor fileDescriptor = parcelFileDescriptor
					.getFileDescriptor();
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
					bmpFactoryOptions);
			Bitmap bitmap = null;
			// The bounds pass fills outWidth and outHeight, which calculateSampleSize reads.
			// inJustDecodeBounds must be cleared before the real decode, or no pixels are
			// returned.
			bmpFactoryOptions.inSampleSize = calculateSampleSize(
					bmpFactoryOptions, maxWidth, maxHeight);
			bmpFactoryOptions.inJustDecodeBounds = false;
			try {
				bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor,
						null, bmpFactoryOptions);
			} catch (OutOfMemoryError oome) {
				// Retry at half the target size
				bmpFactoryOptions = new BitmapFactory.Options();
				bmpFactoryOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
						bmpFactoryOptions);

				bmpFactoryOptions.inSampleSize = calculateSampleSize(
						bmpFactoryOptions, maxWidth / 2, maxHeight / 2);
				bmpFactoryOptions.inJustDecodeBounds = false;
				try {
					bitmap = BitmapFactory.decodeFileDescriptor(
							fileDescriptor, null, bmpFactoryOptions);
				} catch (Exception e) {
				}
			}

			parcelFileDescriptor.close();

			return bitmap;
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns null when the Uri cannot be opened or closing the descriptor fails.
		return null;
	}
}
