/*
 * Adds a bitmap and a size to an attachment and keeps the bitmap and the byte data in step:
 * setting either one derives the other. The size is written into the bundle, the JSON output and
 * the storage key, so each size of the same image is stored under its own key.
 */
package vn.tordavio.wifimaps.attachment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import vn.tordavio.wifimaps.map.BitmapUtils;
import vn.tordavio.wifimaps.map.Logger;

@SuppressWarnings("ALL")
public class ImageAttachment extends Attachment {
    private Bitmap bitmap;
    private ImageSize size;

    public ImageAttachment(Bundle in) {
        super(in);
        size = ImageSize.values()[in.getInt("eSize")];
    }

    @Override
    public Bundle toBundle() {
        Bundle out = super.toBundle();
        out.putInt("eSize", size.ordinal());
        return out;
    }

    /**
     * Only the key and size are carried over, so the copy starts with no bitmap and no data.
     */
    public ImageAttachment(ImageAttachment another) {
        super(another.getKey(), AttachmentType.FT_IMAGE);
        size = another.size;
    }

    public ImageAttachment(String key, ImageSize size) {
        super(key, AttachmentType.FT_IMAGE);
        this.size = size;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ImageAttachment setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.data = BitmapUtils.toJpegBytes(bitmap);
        return this;
    }

    @Override
    public Attachment setData(byte[] data) {
        // The array must not be null because its length is read; bytes that fail to decode leave
        // the bitmap null.
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        this.data = data;
        return this;
    }

    @Override
    public String getStorageKey() {
        // For example, key "a1" with IS_MED gives "a1-m", and IS_NO gives "a1-" because its suffix
        // is empty.
        return key + "-" + size.getSuffix();
    }

    @Override
    public String getTypeName() {
        return "image";
    }

    public ImageSize getSize() {
        return size;
    }

    public ImageAttachment setSize(ImageSize size) {
        this.size = size;
        return this;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        try {
            result.put("size", size.getSuffix());
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }
        return result;
    }

    public void replaceKey(String oldKey, String newKey) {
        if (TextUtils.equals(oldKey, key)) {
            key = newKey;
        }
    }
}
