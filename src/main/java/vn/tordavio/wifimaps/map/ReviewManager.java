/*
 * Handles reviews. It maps spot types to display strings and saves reviews to the local or online
 * cache databases. It loads the user's own review from the local cache, then lets a server reply
 * replace it. It also returns cached reviews for a point while queueing a ReviewLoadTask to
 * refresh them. Server calls here block the calling thread, while refreshed reviews arrive later
 * through the weakly held ReviewCallback. Image uploads come before the review request, so the
 * review is sent after rebinding to the server's file ids.
 */
package vn.tordavio.wifimaps.map;

import android.content.Context;

import com.ixmeno.lib.core.net.ServerConnection;
import com.ixmeno.lib.core.net.ServerType;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.common.MapDataSource;
import vn.tordavio.wifimaps.common.RequestBuilder;
import vn.tordavio.wifimaps.common.RunnableQueue;
import vn.tordavio.wifimaps.attachment.ImageAttachment;
import vn.tordavio.wifimaps.database.MyReviewCache;
import vn.tordavio.wifimaps.database.ReviewCacheStore;
import vn.tordavio.wifimaps.database.WifiReviewStore;
import vn.tordavio.wifimaps.review.MapPoint;
import vn.tordavio.wifimaps.review.MyWifiReview;
import vn.tordavio.wifimaps.review.Review;
import vn.tordavio.wifimaps.review.SpotType;

public class ReviewManager {
	private String spotTypeNames[];
	private String unknownSpotTypeName;
	/**
	 * Application context, so the manager does not hold an Activity. ReviewLoadTask reads it to
	 * open the cache.
	 */
	Context appContext;
	/**
	 * Weak reference to a ReviewCallback, read by ReviewLoadTask. It is null until setListener is
	 * called.
	 */
	WeakReference	listener = null;
	
	public ReviewManager(Context cx) {
		appContext = cx.getApplicationContext();
		spotTypeNames = cx.getResources().getStringArray(R.array.spottypes);
		unknownSpotTypeName = cx.getResources().getString(R.string.reviews_my_spottype_unknw);
	}
	
	public String spotTypeName(SpotType st) {
		int pos = st.ordinal();
		// Indexes the spottypes string array by enum ordinal, so the array order must match
		// SpotType. Ordinals past the end of the array give "".
		return (pos < spotTypeNames.length) ? spotTypeNames[pos] : "";
	}

	public String displayName(SpotType st) {
		return (st != SpotType.PST_UNKNOWN) ? spotTypeName(st) : unknownSpotTypeName;
	}
	
	public void saveLocalReview(Review review) {
		MyReviewCache reviewDb = MyReviewCache.getInstance(appContext);
		if (!reviewDb.isLoaded()) {
			reviewDb.open();
		}
		reviewDb.saveReview(review);
	}

	public void saveOnlineReview(Review review) {
		ReviewCacheStore reviewDb = ReviewCacheStore.getInstance(this.appContext);
		if (!reviewDb.isLoaded()) 
			reviewDb.openDatabase();
		reviewDb.saveReview(review);
	}
	
	public Review loadMyReview (MyWifiReview pt) {
		Review review = null;
		//load local
		try {
			MyReviewCache reviewDb = MyReviewCache.getInstance(appContext);
			if (!reviewDb.isLoaded()) {
				reviewDb.open();
			}
			// Failures opening or reading the local cache are printed and fall through to building
			// a fresh review from the point.
			review = reviewDb.loadReview(pt.getNetId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (review==null)
			review = new Review(pt).loadMyAvatar(appContext);
		//load online
		String _res = ServerConnection.sendRequest(ServerType.SRV_WIFI, RequestBuilder.buildMyReviewGetRequest(pt));
		// A server reply that contains a review object replaces whatever was found locally. A null
		// or unparsable reply keeps the local or freshly built review.
		if (_res!=null) {
			JSONObject jsonResponse = RequestBuilder.parseMessage(_res, 0);
			if (jsonResponse!=null) {
				JSONObject reviewJson = jsonResponse.optJSONObject("review");
				if (reviewJson!=null) {
					Logger.logDebug("initiated my review by " + jsonResponse);
					review = new Review(reviewJson);
				}
			}
		}
		return review;
	}

	public Review[] loadReviews(MapPoint pt, boolean isMyReview, RunnableQueue asyncQueue) {
		MapDataSource mds;
		if (isMyReview) {
			mds = WifiReviewStore.getInstance(appContext);
			Logger.logDebug("Using archive database. Size = " + mds.getCount());
			
		} else {
			mds = ReviewCacheStore.getInstance(appContext);
			Logger.logDebug("Using online cache database. Size = " + mds.getCount());
		}
		
		if (!mds.isLoaded()) {
			mds.reopen();
		}
		// Returns what the chosen store holds now. For online reviews, newer data arrives only
		// after the queued task has saved it and called the listener.
		Review[] result = mds.getReviewsFor(pt.getKey());
		
		// Only online lookups trigger a refresh, and only when a queue is given.
		if (!isMyReview && (asyncQueue!=null)) {
			asyncQueue.post(new ReviewLoadTask(this, pt));
		}
		return result;
	}
	
	/**
	 * Uploads each pending image from the disk cache as <storageKey>.png and rebinds it to the
	 * server's id and key. It then sends the review. The sent flag makes repeat calls do
	 * nothing and is set whatever the server answers.
	 */
	public void uploadReviewPhotos(Context cx, Review review) {
		if (!review.isSent()) {
			// The disk cache directory is initialized on first use; pending files are read from it
			// by storage key.
			if (PhotoDiskCache.getCacheDir() == null)
				PhotoDiskCache.init(cx);
			String path = PhotoDiskCache.getCacheDir();
			// add files and/or rebind
			for(ImageAttachment img:(Iterable<ImageAttachment>) review.getPendingFiles()) {
				String _res = ServerConnection.uploadFile(ServerType.SRV_WIFI, 
						path + img.getStorageKey()+".png", 
						img.getKey(), 
						RequestBuilder.buildFileUploadRequest(img).toString());
				if (_res!=null) {
					JSONObject jsonResponse = RequestBuilder.parseMessage(_res, 0);
					// Only a "file upload res" reply rebinds the attachment. A failed upload
					// leaves it unchanged, and the loop goes on to the next file.
					if (jsonResponse!=null && jsonResponse.optString("a").equals("file upload res")) {
						review.rebindFiles(jsonResponse.optString("id"), jsonResponse.optString("key"));
					}
				}
			} 
			// add review
			ServerConnection.sendRequest(ServerType.SRV_WIFI, RequestBuilder.buildReviewAddRequest(review));
			review.setSent(true);
		}
	}		
	
	/**
	 * A new call replaces the previous listener. The weak reference does not keep the listener
	 * alive, so callers must hold their own reference to it.
	 */
	public void setListener(ReviewCallback _listener) {
		listener = new WeakReference(_listener);
	}


}
