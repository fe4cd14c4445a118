// Stand-in for the maker's Wi-Fi server: spots by map square, profiles, reviews, file uploads,
// pictures, user ids and the house ads, worked out from the seed file beside this class.
package com.ixmeno.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifimaps.map.FilterMode;
import vn.tordavio.wifimaps.map.GeoTiles;

class WifiServer {

    /** Below this zoom a square's spots are answered as one count bubble. */
    private static final int SINGLE_POINTS_ZOOM = 14;

    private final Map<String, JSONObject> spots = new LinkedHashMap<>();
    /** point id -> (author uid -> review) */
    private final Map<String, Map<Long, JSONObject>> reviews = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> adPictures = new HashMap<>();
    private final JSONArray ads;
    private final Map<String, Boolean> placements = new LinkedHashMap<>();
    private long lastUid = 1000;
    private int lastUpload = 0;

    WifiServer() {
        try {
            JSONObject seed = new JSONObject(new String(resource("seed.json"), "UTF-8"));
            JSONArray seedSpots = seed.getJSONArray("spots");
            for (int i = 0; i < seedSpots.length(); i++) {
                spots.put(seedSpots.getJSONObject(i).getString("id"), seedSpots.getJSONObject(i));
            }
            JSONArray seedReviews = seed.getJSONArray("reviews");
            for (int i = 0; i < seedReviews.length(); i++) {
                JSONObject review = seedReviews.getJSONObject(i);
                storeReview(review.getLong("author"), review);
            }
            JSONObject seedPictures = seed.getJSONObject("pictures");
            for (Iterator<String> keys = seedPictures.keys(); keys.hasNext(); ) {
                String key = keys.next();
                pictures.put(key, resource(seedPictures.getString(key)));
            }
            ads = seed.getJSONArray("ads");
            for (int i = 0; i < ads.length(); i++) {
                for (String name : new String[] {ads.getJSONObject(i).optString("im_b"), ads.getJSONObject(i).optString("im_i")}) {
                    adPictures.put(name, resource(name));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad seed", e);
        }
        for (String name : new String[] {"onlineIntStart", "offlineIntStart", "onlineIntOther", "onlineIntFinish", "offlineIntFinish"}) {
            placements.put(name, false);
        }
    }

    synchronized List<JSONObject> getReviews(String pointId) {
        Map<Long, JSONObject> byAuthor = reviews.get(pointId);
        return byAuthor == null ? new ArrayList<JSONObject>() : new ArrayList<>(byAuthor.values());
    }

    synchronized byte[] getUploadedFile(String key) {
        return uploads.get(key);
    }

    synchronized void setPlacement(String name, boolean on) {
        placements.put(name, on);
    }

    synchronized void serve(HttpExchange exchange, String path) throws IOException, JSONException {
        Map<String, String> query = StandInServers.query(exchange);
        if (path.equals("/wifi")) {
            JSONObject request = new JSONObject(new String(StandInServers.readAll(exchange.getRequestBody()), "UTF-8"));
            long uid = request.optLong("uid", 0);
            JSONArray messages = request.getJSONArray("messages");
            JSONArray answers = new JSONArray();
            for (int i = 0; i < messages.length(); i++) {
                answer(uid, messages.getJSONObject(i), answers);
            }
            sendJson(exchange, answers);
        } else if (path.equals("/wifi/upload")) {
            String oldKey = new JSONArray(query.get("request")).getJSONObject(0).getString("id");
            String newKey = "up" + (++lastUpload);
            uploads.put(newKey, StandInServers.readAll(exchange.getRequestBody()));
            sendJson(exchange, new JSONArray().put(new JSONObject().put("a", "file upload res").put("id", oldKey).put("key", newKey)));
        } else {
            // Every size suffix serves the stored picture.
            byte[] picture = path.equals("/ads/pic") ? adPictures.get(query.get("name"))
                    : !path.equals("/wifi/pic") ? null
                    : pictures.containsKey(query.get("key")) ? pictures.get(query.get("key")) : uploads.get(query.get("key"));
            StandInServers.reply(exchange, picture == null ? 404 : 200, "image/png", picture == null ? new byte[0] : picture);
        }
    }

    /** Adds the replies to one message. */
    private void answer(long uid, JSONObject message, JSONArray answers) throws JSONException {
        String action = message.optString("a");
        if (action.equals("map get")) {
            JSONArray squares = message.getJSONArray("squares");
            for (int i = 0; i < squares.length(); i++) {
                answers.put(new JSONObject().put("a", "map").put("square", squares.getString(i))
                        .put("flags", message.getInt("flags"))
                        .put("points", points(squares.getString(i), FilterMode.fromFlags(message.getInt("flags")))));
            }
        } else if (action.equals("wifi profile get")) {
            JSONObject point = message.getJSONObject("point");
            JSONObject answer = new JSONObject().put("a", "wifi profile").put("profile", profile(point));
            JSONObject newest = null;
            for (JSONObject review : getReviews(point.getString("id"))) {
                if (review.optInt("status") == 0 && (newest == null || review.optLong("ts") > newest.optLong("ts"))) {
                    newest = review;
                }
            }
            answers.put(newest == null ? answer : answer.put("review", newest));
        } else if (action.equals("wifi reviews get")) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject review : getReviews(message.getJSONObject("point").getString("id"))) {
                if (review.optLong("ts") > message.optLong("ts")) {
                    found.add(review);
                }
            }
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(b.optLong("ts"), a.optLong("ts"));
                }
            });
            answers.put(new JSONObject().put("a", "wifi reviews")
                    .put("reviews", new JSONArray(found.subList(0, Math.min(found.size(), message.optInt("count", found.size()))))));
        } else if (action.equals("wifi my review get")) {
            Map<Long, JSONObject> byAuthor = reviews.get(message.getJSONObject("point").getString("id"));
            answers.put(new JSONObject().put("a", "wifi my review").putOpt("review", byAuthor == null ? null : byAuthor.get(uid)));
        } else if (action.equals("wifi reviews add")) {
            JSONObject review = new JSONObject(message.getJSONObject("review").toString());
            storeReview(uid, review.put("author", uid));
            answers.put(new JSONObject().put("a", "wifi reviews add res").put("ok", true));
        } else if (action.equals("user register")) {
            answers.put(new JSONObject().put("a", "user").put("uid", ++lastUid));
        } else if (action.equals("ads get")) {
            answers.put(new JSONObject().put("a", "ads").put("ads", ads).put("placements", new JSONObject(placements)));
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private void storeReview(long uid, JSONObject review) throws JSONException {
        String pointId = review.getJSONObject("point").getString("id");
        if (!reviews.containsKey(pointId)) {
            reviews.put(pointId, new LinkedHashMap<Long, JSONObject>());
        }
        reviews.get(pointId).put(uid, review);
    }

    /** The points of one square "zoom:x:y" under the filter, in the point JSON. */
    private JSONArray points(String squareKey, FilterMode mode) throws JSONException {
        String[] parts = squareKey.split(":");
        int zoom = Integer.parseInt(parts[0]);
        long x = Long.parseLong(parts[1]);
        long y = Long.parseLong(parts[2]);
        JSONArray result = new JSONArray();
        int count = 0;
        double latSum = 0;
        double lngSum = 0;
        for (JSONObject spot : spots.values()) {
            double lat = spot.getDouble("lat");
            double lng = spot.getDouble("lng");
            int level = spot.getInt("level");
            if (GeoTiles.lonToTileX(lng, zoom) != x || GeoTiles.latToTileY(lat, zoom) != y
                    || mode == FilterMode.SM_REV && !reviews.containsKey(spot.getString("id"))
                    || mode == FilterMode.SM_GREEN && level != 1 && level != 2) {
                continue;
            }
            count++;
            latSum += lat;
            lngSum += lng;
            if (zoom >= SINGLE_POINTS_ZOOM) {
                result.put(point(spot.getString("id"), 0, lat, lng, level, 1, spot.getInt("kind")));
            }
        }
        if (zoom < SINGLE_POINTS_ZOOM && count > 0) {
            result.put(point("c" + squareKey, 1, latSum / count, lngSum / count, 0, count, 0));
        }
        return result;
    }

    private static JSONObject point(String key, int type, double lat, double lng, int level, int count, int kind) throws JSONException {
        return new JSONObject().put("key", key).put("type", type).put("lat", lat).put("lng", lng)
                .put("level", level).put("count", count).put("kind", kind);
    }

    /** A spot's profile: its name, its kind and the rounded mean rating of its OK reviews. */
    private JSONObject profile(JSONObject point) throws JSONException {
        JSONObject spot = spots.get(point.getString("id"));
        int rated = 0;
        int sum = 0;
        for (JSONObject review : getReviews(point.getString("id"))) {
            if (review.optInt("status") == 0) {
                rated++;
                sum += review.getJSONObject("profile").optInt("code");
            }
        }
        return new JSONObject().put("name", spot == null ? "" : spot.getString("name"))
                .put("type", spot == null ? point.optInt("kind") : spot.getInt("kind"))
                .put("code", rated == 0 ? 0 : Math.round((float) sum / rated)).put("subcode", 0);
    }

    private static void sendJson(HttpExchange exchange, JSONArray messages) throws IOException, JSONException {
        String body = new JSONObject().put("messages", messages).toString();
        StandInServers.reply(exchange, 200, "application/json; charset=utf-8", body.getBytes("UTF-8"));
    }

    private static byte[] resource(String name) throws IOException {
        return StandInServers.readAll(WifiServer.class.getResourceAsStream(name));
    }
}
