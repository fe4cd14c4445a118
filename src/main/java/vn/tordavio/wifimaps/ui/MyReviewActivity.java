/*
 * Standalone host for ReviewFragment: it reads the point from the intent, creates the fragment
 * only when none was restored, and serves as its RunnableQueue and PointSource. Background work
 * goes to a two-thread executor that is made on the first post and shut down in onStop; a post
 * after onStop builds a new one. Spot type choices are passed on to the fragment.
 */
package vn.tordavio.wifimaps.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.common.PointSource;
import vn.tordavio.wifimaps.common.RunnableQueue;
import vn.tordavio.wifimaps.map.PhotoDiskCache;
import vn.tordavio.wifimaps.review.MapPoint;

/**
 * The my-review form on its own screen, for the point in the extra "point" (MapPoint.toBundle()).
 */
public class MyReviewActivity extends FragmentActivity implements RunnableQueue, PointSource {
	private ExecutorService executor;
	private MapPoint point;
	private ReviewFragment reviewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_review);
		// The photo cache is set up before the fragment is created or restored.
		PhotoDiskCache.init(this);
		// A point is parsed on every creation, even when the fragment restores its own.
		point = new MapPoint(getIntent().getBundleExtra("point"));
		reviewFragment = (ReviewFragment) getSupportFragmentManager().findFragmentById(R.id.my_review_panel);
		// A form restored by the manager restores its own network and review.
		if (reviewFragment == null) {
			reviewFragment = new ReviewFragment();
			reviewFragment.setSpot(point);
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.my_review_panel, reviewFragment)
			.commit();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (executor != null) {
			executor.shutdown();
		}
	}

	/**
	 * The executor is made on demand, and again after onStop has shut it down.
	 */
	@Override
	public boolean post(Runnable runnable) {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newScheduledThreadPool(2);
		}
		executor.submit(runnable);
		// Always reports acceptance; the Future from submit is not kept.
		return true;
	}

	@Override
	public MapPoint getPoint() {
		return point;
	}

	@Override
	public void setSpotType(int i) {
		reviewFragment.setSpotType(i);
	}
}
