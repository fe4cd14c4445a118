/*
 * Loads, caches and draws photos for reviews. loadPhotos takes each attachment from
 * PhotoDiskCache, falls back to downloadPhoto, and writes fresh downloads back to disk under the
 * attachment's storage key. toCircle crops a bitmap to a ringed circle. ensureAvatar fills a
 * missing review avatar with an initials badge that makeInitialsBitmap and drawInitials draw.
 */
package vn.tordavio.wifimaps.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import com.ixmeno.lib.core.net.HttpLoader;
import com.ixmeno.lib.core.net.ServerUrl;

import vn.tordavio.wifimaps.common.RequestBuilder;
import vn.tordavio.wifimaps.attachment.AttachmentList;
import vn.tordavio.wifimaps.attachment.ImageAttachment;
import vn.tordavio.wifimaps.attachment.ImageSize;
import vn.tordavio.wifimaps.review.Review;

public class PhotoUtils {

    /**
     * While this is false, downloadPhoto returns null for the key "ban" and never requests it.
     */
    private static boolean showBanned = false;
    /**
     * Loaded from assets on first use in drawInitials and reused by every later call.
     */
    private static Typeface typeface = null;

    public static void savePhotos(Context context, AttachmentList images) {
        for (ImageAttachment image : (Iterable<ImageAttachment>) images) {
            Logger.logDebug("saving image " + image.getStorageKey());
            PhotoDiskCache.save(image.getStorageKey(), image.getBitmap());
        }
    }

    /**
     * The result holds only the images that got a bitmap, so it can be shorter than the input;
     * each kept entry is the same attachment with its bitmap set.
     */
    public static AttachmentList loadPhotos(AttachmentList images) {
        AttachmentList result = new AttachmentList();
        Bitmap bitmap;
        for (ImageAttachment image : (Iterable<ImageAttachment>) images) {
            Logger.logDebug("reading file: " + image.getStorageKey());
            bitmap = PhotoDiskCache.load(image.getStorageKey()); //if file exist
            boolean gotCached = bitmap != null;
            // Keys starting with "out_" are only looked up on disk and never requested from the
            // server.
            if (!image.getStorageKey().startsWith("out_") && ! gotCached) {
                Logger.logDebug("requesting from server: " + image.getStorageKey());
                bitmap = downloadPhoto(image.getKey(),
                        image.getSize().getSuffix());
                // A small image with a key longer than 10 characters that arrives under 64 px on
                // either side is fetched again at medium size; for example, 48×80 fails on its
                // width. The medium bitmap is then cached under the small storage key.
                if (image.getSize() == ImageSize.IS_SMALL &&
                        image.getKey().length() > 10 &&
                        bitmap != null &&
                        (bitmap.getHeight() < 64 || bitmap.getWidth() < 64)) {
                    Logger.logDebug("too small. requesting from server: " + image.getStorageKey());
                    bitmap = downloadPhoto(image.getKey(),
                            ImageSize.IS_MED.getSuffix());
                }
            }
            if (bitmap != null) {
                result.addAttachment(image.setBitmap(bitmap));
                // Only downloaded bitmaps are written, so a bitmap read from disk is not written
                // again.
                if (! gotCached)
                    PhotoDiskCache.save(image.getStorageKey(), bitmap);
            }
        }

        return result;
    }

    /**
     * Returns null for a banned key, a bad URI, an I/O error or data BitmapFactory cannot decode.
     */
    public static Bitmap downloadPhoto(String imKey, String suffix) {
        Bitmap result = null;

        final String charset = "utf-8";

        if (! showBanned && imKey.equals("ban")) {
            return null;
        }

        List<? extends NameValuePair> params = RequestBuilder.buildParams(imKey, suffix);
        // Parameters from RequestBuilder are URL-encoded as UTF-8 and handed to ServerUrl to form
        // the picture address.
        String query = URLEncodedUtils.format(params, charset);

        URI requestURI;

        try {
            requestURI = new URI(ServerUrl.SRV_WIFI_PIC.build(query));
            InputStream stream = HttpLoader.openStream(requestURI);
            result = decodeStream(stream);
            if (stream != null)
                stream.close();

        } catch (URISyntaxException | IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Bitmap decodeStream(InputStream s) {
        return BitmapFactory.decodeStream(s);
    }

    /**
     * R is half the shorter side and RM a margin of 4/50 of R, both by integer division; the
     * output is a square with sides of 2(R+RM). For 200×100, R is 50, RM is 4 and the output is
     * 108×108, with a circle of radius 50 at (54, 54). SRC_IN keeps the bitmap only inside that
     * circle, and a white ring RM*3/4 wide, here 3, is drawn over its edge.
     */
    public static Bitmap toCircle(Bitmap data) {
        int W = data.getWidth();
        int H = data.getHeight();
        int R = Math.min(H/2, W/2);
        int RM = R*4/50; //8% of main radius
        Bitmap output = Bitmap.createBitmap((R+RM)*2, (R+RM)*2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.DST);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(R+RM, R+RM, R, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The bitmap is placed so its bottom-right corner meets the circle's bounding box; a
        // 200×100 bitmap is drawn at (-96, 4), so its right half shows.
        canvas.drawBitmap(data, R*2-W+RM, R*2-H+RM, paint);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(RM*3/4);
        canvas.drawCircle(R+RM, R+RM, R, paint);
        return output;
    }

    /**
     * Background palette; drawInitials picks an entry from the hash of the initials, so the same
     * initials get the same colour.
     */
    private static final String[] avatarColors = new String[] {
            "#ff2e4974","#ff6ba97b","#ffbc5151","#ff6599cf","#ff403d89",
            "#ffe16d8e","#ff6c418a","#ff9ab067","#ff89563d","#ffbc7529",
            "#ffd6aa25","#ff989487","#ff6bb78f","#ff7f6f9a","#ffea5f83",
            "#ff24568e","#ff7aa40a","#ff62786b","#ff786a62","#ff373432",
            "#ffe85700","#ff476a85","#ff349478","#ff80a3b3","#ff1c8dc2",
            "#ffdd7695","#ffe9a939","#ffb96146","#ff78964e","#ff72776a",
            "#ff3c4445","#ff0b232c","#ff7478cf","#ff285592","#ff04adbc",
            "#ff250a00","#ff970000","#ff333333","#ffb5ac8d","#ff5b1d1d",
            "#ff1d405b","#ff496c87","#ff498770","#ffd4af56","#ffd87d2c",
            "#ffd43e16","#ffaa0b0b","#ff97665b","#ff948986","#ff704237",
            "#ff6f7037","#ff95961c","#ff5078ba","#ff4e3e77","#ff3d3552",
            "#ffeaaa11","#ff4b6912","#ff717e48","#ff4e5149"};

    @SuppressLint("DefaultLocale")
    public static boolean ensureAvatar(Context context, Review rev) {
        boolean isNew = false;

        if (rev.getAvatar() == null || rev.getAvatar().getBitmap() == null) {
            rev.setAvatar(new ImageAttachment("_", ImageSize.IS_SMALL)
                    .setBitmap(makeInitialsBitmap(context, rev)));
            isNew = true;
        }

        return isNew;
    }

    /**
     * The sign is preferred and the text is the fallback. The first letters of the first two
     * space-separated words are used, for example " anna  lee" gives "AL"; a blank one gives "?".
     * Returns null when both are empty.
     */
    public static Bitmap makeInitialsBitmap(Context context, Review rev) {
        Bitmap result = null;
        String str = rev.getSign();
        if (TextUtils.isEmpty(str))
            str = rev.getText();
        if (! TextUtils.isEmpty(str)) {
            String initials = "";
            String[] words;
            // Runs of spaces split the trimmed text, so a text with no space gives one word and
            // one initial.
            words = TextUtils.split(str.trim(), " +");

            initials += "" + (words.length > 0? words[0].toUpperCase(Locale.getDefault()).charAt(0) :"?");
            initials += "" + (words.length > 1? words[1].toUpperCase().charAt(0) :"");
            result = drawInitials(context, initials);
        }
        return result;
    }


    /**
     * Draws on a 108×108 canvas: a filled circle of radius 50 centred at (54, 54), the initials in
     * white at text size 50, then a white 3 px ring over the circle's edge.
     */
    private static Bitmap drawInitials(Context context, String initials) {
        final int ICON_SIZE = 54;
        Bitmap result = Bitmap.createBitmap(ICON_SIZE*2, ICON_SIZE*2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        Canvas canvas = new Canvas(result);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(avatarColors[initials.hashCode() % avatarColors.length]));
        canvas.drawCircle(ICON_SIZE, ICON_SIZE, ICON_SIZE-4, paint);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        }
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setTextSize(ICON_SIZE-4);
        paint.setFakeBoldText(true);
        Rect bounds = new Rect();
        paint.getTextBounds(initials, 0, initials.length(), bounds);
        float textHeight = bounds.height();
        float textWidth = paint.measureText(initials);
        paint.setColor(Color.WHITE);
        // The text is centred horizontally by its measured width and vertically by half its bounds
        // height, which puts the baseline at 54 + height/2.
        canvas.drawText(initials, ICON_SIZE-textWidth/2, textHeight/2+ICON_SIZE, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        canvas.drawCircle(ICON_SIZE, ICON_SIZE, ICON_SIZE-4, paint);
        return result;
    }
}
