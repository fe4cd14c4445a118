/*
 * Holds a name, a spot type and two short codes, stored as a JSON object with the fields name,
 * type, code and subcode. getSerialized and setFromString wrap that JSON as text. On failure
 * getSerialized returns an empty string, which setFromString then ignores.
 */
package vn.tordavio.wifimaps.review;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name, spot type and rating codes. For a point they describe the spot, for a review they hold the
 * review's title, the spot type chosen and the rating (code).
 */
public class Profile {
    public String name = "";
    public SpotType type = SpotType.PST_UNKNOWN;
    public short code;
    public short subCode;

    /** Reads the text written by getSerialized; an empty or malformed text leaves the defaults. */
    public void setFromString(String serialized) {
        if (TextUtils.isEmpty(serialized)) return;
        try {
            setFromJson(new JSONObject(serialized));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSerialized() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setFromJson(JSONObject jo) throws JSONException {
        name = jo.optString("name");
        // Missing fields fall back to an empty name, PST_UNKNOWN and 0.
        type = SpotType.values()[jo.optInt("type")];
        // The values are cast to short, so numbers outside -32768 to 32767 wrap around; for
        // example 40000 becomes -25536.
        code = (short) jo.optInt("code");
        subCode = (short) jo.optInt("subcode");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("name", name);
        jo.put("type", type.ordinal());
        jo.put("code", code);
        jo.put("subcode", subCode);
        return jo;
    }
}
