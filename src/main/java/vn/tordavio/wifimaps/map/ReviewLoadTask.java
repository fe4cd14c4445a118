/*
 * Fetches reviews for one map point from the wifi server and saves each one in the review cache
 * database. It then passes the parsed array to the owner's current listener. It runs on whatever
 * thread executes it, and the callback fires on that same thread.
 */
package vn.tordavio.wifimaps.map;

import com.ixmeno.lib.core.net.ServerConnection;
import com.ixmeno.lib.core.net.ServerType;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.tordavio.wifimaps.common.RequestBuilder;
import vn.tordavio.wifimaps.database.ReviewCacheStore;
import vn.tordavio.wifimaps.review.MapPoint;
import vn.tordavio.wifimaps.review.Review;

class ReviewLoadTask implements Runnable {
	final ReviewManager owner;
	final MapPoint query;

	ReviewLoadTask(ReviewManager aSource, MapPoint _query) {
		owner = aSource;
		query = _query;
	}

	public void run() {
		Thread.currentThread().setName("RevMan-getreviews");

		String srvResponse = ServerConnection.sendRequest(ServerType.SRV_WIFI, RequestBuilder
				.buildReviewsGetRequest(query, 0, 100));
		JSONObject jsonResponse = RequestBuilder.parseMessage(srvResponse, 0);
		// Any reply other than "wifi reviews" with a reviews array ends the task quietly, without
		// calling the listener.
		if (jsonResponse == null
				|| !jsonResponse.optString("a").equals("wifi reviews")
				|| jsonResponse.isNull("reviews")) {
			return;
		}
		try {
			JSONArray reviews = jsonResponse.getJSONArray("reviews");
			ReviewCacheStore reviewDb = ReviewCacheStore.getInstance(owner.appContext);
			if (!reviewDb.isLoaded())
				reviewDb.openDatabase();
			Review[] result = new Review[reviews.length()];
			for (int j = 0; j < reviews.length(); j++) {
				result[j] = new Review(reviews.getJSONObject(j));
				reviewDb.saveReview(result[j]);
			}
			// The owner holds the listener weakly, so it may already be gone. The saved reviews
			// then stay in the cache unreported. A parse failure partway through also leaves the
			// earlier reviews saved.
			if ((owner.listener != null) && (owner.listener.get() != null))
				((ReviewCallback) (owner.listener.get())).onReviewsLoaded(query.review, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
