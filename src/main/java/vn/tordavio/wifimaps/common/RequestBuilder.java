/*
 * Builds JSON request bodies for the map server. Each request wraps one command object, with its
 * action name under "a", in a "messages" array. Some builders start from a fresh JSONObject and
 * others from JsonUtils.newRequest. Map-square requests are split into batches of 50, file uploads
 * return the bare messages array, and parseMessage reads one entry back out of a response.
 * Builders that catch a failure print the trace and return what they have: null, or a partly
 * filled request.
 */
package vn.tordavio.wifimaps.common;

import com.ixmeno.lib.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifimaps.attachment.Attachment;
import vn.tordavio.wifimaps.map.Logger;
import vn.tordavio.wifimaps.review.MapPoint;
import vn.tordavio.wifimaps.review.MyWifiReview;
import vn.tordavio.wifimaps.review.Review;

/**
 * Class that can abstract different HTTP requests generation for server needs.
 */
public class RequestBuilder {

    public static JSONObject[] buildMapGetRequests(HashSet<String> neededSquares, int flag) {
        JSONObject[] result;
        try {
            // Integer division already floors the count, and the next line adds a slot for any
            // remainder. For example, 120 squares give 2 plus 1, so 3 requests, while 100 give
            // exactly 2 and an empty set gives an empty array.
            int num = (int) Math.ceil(neededSquares.size() / 50);
            result = new JSONObject[num + (num * 50 < neededSquares.size() ? 1 : 0)];
            // Будем формировать запросы по 50 квадратов за раз
            int index = 0;
            int counter = 0;
            HashSet<String> squares = new HashSet<>();
            for (String hash: neededSquares) {
                squares.add(hash);
                counter++;
                // A batch is flushed at 50 squares or at the last element, so 120 squares go out
                // as 50, 50 and 20.
                if (squares.size() >= 50 || counter == neededSquares.size()) {
                    JSONObject command = new JSONObject();
                    command.put("a", "map get");
                    // The caller's flag value is sent unchanged under "flags".
                    command.put("flags", flag);
                    JSONArray squaresjson = new JSONArray(squares);
                    command.put("squares", squaresjson);
                    JSONArray messages = new JSONArray();
                    messages.put(command);
                    result[index] = new JSONObject();
                    result[index].put("messages", messages);
                    index++;
                    // The one set is reused for every batch, so it is emptied after its request is
                    // built.
                    squares.clear();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure discards any batches already built and returns null.
            result = null;
        }
        return result;
    }

    public static JSONObject buildReviewsGetRequest(MapPoint point, long time, int size) {
        JSONObject send_json = null;
        try {
            JSONObject command = new JSONObject();
            command.put("a", "wifi reviews get");
            // The point is identified by its network's key; any exception leaves send_json null.
            command.put("point", point.network.getKey());
            command.put("ts", time);
            command.put("count", size);
            JSONArray messages = new JSONArray();
            messages.put(command);
            send_json = new JSONObject();
            send_json.put("messages", messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return send_json;
    }

    public static JSONObject buildMyReviewGetRequest(MyWifiReview mReview) {
        // Starts from JsonUtils.newRequest, so on failure the base request is returned without
        // messages.
        JSONObject send_json = JsonUtils.newRequest();
        try {
            JSONObject command = new JSONObject();
            command.put("a", "wifi my review get");
            command.put("point", mReview.getKey());
            JSONArray messages = new JSONArray();
            messages.put(command);
            send_json.put("messages", messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return send_json;
    }

    /**
     * Same shape as the reviews request, with only the point key and no paging fields.
     */
    public static JSONObject buildProfileGetRequest(MapPoint point) {
        JSONObject send_json = null;
        try {
            JSONObject command = new JSONObject();
            command.put("a", "wifi profile get");
            command.put("point", point.network.getKey());
            JSONArray messages = new JSONArray();
            messages.put(command);
            send_json = new JSONObject();
            send_json.put("messages", messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return send_json;
    }

    /**
     * Untyped list: an image's key goes under "key" and its size suffix under "size".
     */
    public static ArrayList buildParams(String key, String size) {
        ArrayList nowParams = new ArrayList();
        nowParams.add(new BasicNameValuePair("key", key));
        nowParams.add(new BasicNameValuePair("size", size));
        return nowParams;
    }

    public static JSONObject buildReviewAddRequest(Review review) {
        JSONObject send_json = JsonUtils.newRequest();
        try {
            JSONObject command = new JSONObject();
            command.put("a", "wifi reviews add");
            command.put("review", review.toJson());
            JSONArray messages = new JSONArray();
            messages.put(command);
            send_json.put("messages", messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the whole outgoing request at info level.
        Logger.logInfo("TO SEND: " + send_json);
        return send_json;
    }

    /**
     * Returns only the messages array, not a wrapped request; null if building fails.
     */
    public static JSONArray buildFileUploadRequest(Attachment attachment) {
        JSONArray messages = null;
        try {
            JSONObject command = new JSONObject();
            command.put("a", "file upload");
            command.put("type", attachment.getTypeName());
            command.put("id", attachment.getKey());
            messages = new JSONArray();
            messages.put(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logInfo("TO SEND: " + messages);
        return messages;
    }

    /**
     * Parse JSON message as "messages" entry from passed string.
     *
     * @param response   JSON-formatted string with of server response
     * @param messageNum Index of JSON object in array
     * @return Parsed JSON object or null if JSON is corrupted
     */
    public static JSONObject parseMessage(String response, int messageNum) {
        try {
            final JSONArray messages = new JSONObject(response).getJSONArray("messages");
            // When messageNum equals the length, or is negative, getJSONObject throws
            // JSONException and the catch returns null. Unparsable text or a missing "messages"
            // key ends the same way.
            if (messages.length() >= messageNum) {
                return messages.getJSONObject(messageNum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
