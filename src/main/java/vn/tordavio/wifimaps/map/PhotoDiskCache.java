/*
 * Stores bitmaps as PNG files in one directory, each at cacheDir + key + ".png". init has to run
 * first; while it has not found external storage mounted, save and load only log an error.
 */
package vn.tordavio.wifimaps.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoDiskCache {

    private static String cacheDir = null;

    public static void init(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                // getExternalCacheDir can return null, which throws here; any failure falls back
                // to a "cache" folder under the external storage root.
                cacheDir = context.getExternalCacheDir().getAbsolutePath();
            } catch (Exception | Error error) {
                cacheDir = Environment.getExternalStorageDirectory() + File.separator + "cache";
            }
            // Paths are built by plain concatenation, so the directory must end with a separator.
            if (! cacheDir.endsWith(File.separator))
                cacheDir += File.separator;
        }
    }

    public static String getCacheDir() {
        return cacheDir;
    }

    public static void save(String key, Bitmap image) {
        if (cacheDir == null) {
            Logger.logError("CACHE IS NOT INITIALIZED.");
            return;
        }
        try {
            // The directory is created when it is missing, and errors while writing are printed,
            // not passed on.
            new File(cacheDir).mkdirs();
            Logger.logDebug("Saving file to " + cacheDir + key + ".png");
            try (FileOutputStream out = new FileOutputStream(cacheDir + key + ".png")) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap load(String key) {
        Bitmap result = null;
        if (cacheDir == null) {
            Logger.logError("CACHE IS NOT INITIALIZED.");
            return null;
        }

        File imgFile = new File(cacheDir, key+".png");

        // A missing file, or one BitmapFactory cannot decode, gives null.
        if (imgFile != null && imgFile.exists()) {
            try {
                Logger.logDebug("Reading file from " + cacheDir + key + ".png");
                result = BitmapFactory.decodeFile(cacheDir + key + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
