/*
 * Holds an attachment's key, type and raw bytes, and turns it into a Bundle or a JSON object.
 * Subclasses override the storage key and type name, which changes both outputs. Only the type and
 * key survive the Bundle round trip, so the data must be set again after reading one back.
 */
package vn.tordavio.wifimaps.attachment;

import android.os.Bundle;

import org.json.JSONObject;

import vn.tordavio.wifimaps.map.Logger;

@SuppressWarnings("ALL")
public class Attachment {
    protected AttachmentType type;
    protected String key;
    protected byte[] data;

    public Attachment(Bundle in) {
        // The type is stored by its ordinal, so reordering AttachmentType would change how saved
        // bundles read back.
        type = AttachmentType.values()[in.getInt("eType")];
        key = in.getString("sKey");
    }

    public Bundle toBundle() {
        Bundle out = new Bundle();
        out.putInt("eType", type.ordinal());
        out.putString("sKey", key);
        return out;
    }

    Attachment(String key, AttachmentType type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getStorageKey() {
        return key;
    }

    public byte[] getData() {
        return data;
    }

    public Attachment setData(byte[] data) {
        this.data = data;
        return this;
    }

    public String getTypeName() {
        return "file";
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", getTypeName());
            result.put("key", key);
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }
        return result;
    }
}
