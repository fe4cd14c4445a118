/*
 * A map point read from and written to one JSONObject; the Bundle form only wraps that JSON text
 * under "json", so both paths go through setFromJson and toJson. Parsing builds the network (a
 * MyWifiReview with the key as net id and the stored kind) and the caption from the key, and fills
 * profile and review only when they are present. Identity is the key alone: equals and hashCode
 * ignore position, counts and reviews, so a reloaded copy still equals the selected point.
 */
package vn.tordavio.wifimaps.review;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifimaps.network.NetworkInfo;

/**
 * A point of the map: one Wi-Fi network, or a bubble counting the networks of a square. The same
 * JSON form is used by the server, the caches and Bundles.
 */
public class MapPoint {
    /** MarkerOptions until the marker is on the map, then the map's marker. */
    public Object marker;
    public double lat, lng;
    public PointType type;
    public MyWifiReview network;
    /** 0 gray, 1 and 2 green, 3 orange. */
    public int level;
    public int count;
    /** The marker title: the point key. */
    public NetworkInfo caption;
    /** The last review of the point, or null. */
    public Review review;
    public Profile profile = new Profile();
    private String key;

    public MapPoint(JSONObject jo) throws JSONException {
        setFromJson(jo);
    }

    public MapPoint(Bundle b) {
        try {
            // A JSONException is only printed; the fields set before it stay and the point is
            // still created.
            setFromJson(new JSONObject(b.getString("json")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setFromJson(JSONObject jo) throws JSONException {
        key = jo.getString("key");
        // An absent type, kind or level reads as 0, and an ordinal past the end of its enum throws
        // ArrayIndexOutOfBoundsException.
        type = PointType.values()[jo.optInt("type")];
        lat = jo.getDouble("lat");
        lng = jo.getDouble("lng");
        level = jo.optInt("level");
        // A missing count means a single network, so it counts as 1.
        count = jo.optInt("count", 1);
        network = new MyWifiReview().setNetId(key);
        network.kind = SpotType.values()[jo.optInt("kind")];
        caption = new NetworkInfo(key);
        if (jo.has("profile")) {
            profile.setFromJson(jo.getJSONObject("profile"));
        }
        if (jo.has("review")) {
            review = new Review(jo.getJSONObject("review"));
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("key", key);
        jo.put("type", type.ordinal());
        jo.put("lat", lat);
        jo.put("lng", lng);
        jo.put("level", level);
        jo.put("count", count);
        // kind is taken from network rather than from a field of its own, so the change made by
        // updateFields is what gets stored.
        jo.put("kind", network.kind.ordinal());
        // The profile is always written, even with default values.
        jo.put("profile", profile.toJson());
        if (review != null) {
            jo.put("review", review.toJson());
        }
        return jo;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        try {
            b.putString("json", toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return b;
    }

    public String getKey() {
        return key;
    }

    /** The spot type named by the profile becomes the network's kind, which picks the pin. */
    public void updateFields() {
        // A profile of type PST_UNKNOWN keeps the kind that was read from JSON.
        if (profile.type != SpotType.PST_UNKNOWN) {
            network.kind = profile.type;
        }
    }

    /** True while the point has no last review or no named profile yet. */
    public boolean needsRefresh() {
        return review == null || TextUtils.isEmpty(profile.name);
    }

    public LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    public Location getLocation() {
        // The provider string only labels the Location.
        Location location = new Location("point");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals counts two null keys as equal, in line with hashCode giving 0 for a
        // null key.
        return o instanceof MapPoint && TextUtils.equals(key, ((MapPoint) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
