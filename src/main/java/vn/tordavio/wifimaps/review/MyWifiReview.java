/*
 * Holds a network's id and spot kind and turns them into and back from a JSON object with the
 * fields "id" and "kind". Equality and hash use the net id only, so two instances with different
 * kinds are equal.
 */
package vn.tordavio.wifimaps.review;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wi-Fi network that a review belongs to, named by its net id. Its JSON form is what requests
 * send as "point".
 */
public class MyWifiReview {
    public SpotType kind = SpotType.PST_UNKNOWN;
    private String netId;

    /**
     * Returns this, so creating and setting can be chained, as MapPoint does.
     */
    public MyWifiReview setNetId(String netId) {
        this.netId = netId;
        return this;
    }

    public String getNetId() {
        return netId;
    }

    /**
     * Returns the whole JSON form, kind included, not only the id.
     */
    public JSONObject getKey() throws JSONException {
        return toJson();
    }

    public void setFromJson(JSONObject jo) throws JSONException {
        netId = jo.getString("id");
        // An absent kind reads as ordinal 0, PST_UNKNOWN.
        kind = SpotType.values()[jo.optInt("kind")];
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", netId);
        jo.put("kind", kind.ordinal());
        return jo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MyWifiReview && TextUtils.equals(netId, ((MyWifiReview) o).netId);
    }

    @Override
    public int hashCode() {
        return netId == null ? 0 : netId.hashCode();
    }

    @Override
    public String toString() {
        return "net " + netId;
    }
}
