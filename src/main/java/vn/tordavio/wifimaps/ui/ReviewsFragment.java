/*
 * List panel with the reviews of one point. A load fills the adapter at once with what
 * ReviewManager.loadReviews returns; when the manager's callback later fires on its loading
 * thread, a ReviewsDisplayRunnable is posted to the main Handler to add the server's reviews.
 * Loads start from onViewCreated, setCurrentPoint and showReviewsPanel, and run only while the
 * adapter exists and a point is set; the adapter is nulled in onDestroyView. The progress view
 * shows only when the list is empty at load time and is hidden in the display step.
 */
package vn.tordavio.wifimaps.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.common.RunnableQueue;
import vn.tordavio.wifimaps.map.ReviewCallback;
import vn.tordavio.wifimaps.map.ReviewListAdapter;
import vn.tordavio.wifimaps.map.ReviewManager;
import vn.tordavio.wifimaps.review.MapPoint;
import vn.tordavio.wifimaps.review.Review;

/**
 * Panel with the reviews of the current point: the cached ones at once, then the server's.
 */
public class ReviewsFragment extends Fragment {
    /**
     * Package-visible for ReviewsDisplayRunnable, which checks it for null before use.
     */
    ReviewListAdapter adapter;
    /**
     * ReviewsDisplayRunnable compares the point of its load with this field.
     */
    MapPoint point;
    private View progressView;
    /** ReviewManager holds its callback weakly, so the latest one is kept here. */
    private ReviewCallback callback;
    /**
     * Bound to the main looper, so posts made on the loading thread run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reviews, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(R.id.pb_reviews);
        adapter = new ReviewListAdapter(getActivity(), new SpotImageClickListener(this), null);
        ((ListView) view.findViewById(R.id.lv_reviews)).setAdapter(adapter);
        // setCurrentPoint may have run before the view existed.
        if (!isHidden()) {
            loadReviews();
        }
    }

    @Override
    public void onDestroyView() {
        adapter.shutdown();
        adapter = null;
        progressView = null;
        super.onDestroyView();
    }

    /**
     * A new point empties the list. The reviews are loaded while the panel shows, else when it is
     * shown; the same point is loaded again into the list, so that newly sent reviews appear.
     */
    public void setCurrentPoint(MapPoint point) {
        if (point == null) {
            return;
        }
        // A change is judged by key, so the same key keeps the list as it is.
        boolean changed = this.point == null || !point.getKey().equals(this.point.getKey());
        this.point = point;
        if (adapter != null && changed) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if (!isHidden()) {
            loadReviews();
        }
    }

    private void loadReviews() {
        if (adapter == null || point == null) {
            return;
        }
        // Progress shows only for an empty list, so reloading the same point shows no spinner.
        if (adapter.getCount() == 0) {
            progressView.setVisibility(View.VISIBLE);
        }
        // Captured so that results are matched to the point this load asked for, not to whatever
        // point is current later.
        final MapPoint loading = point;
        ReviewManager manager = new ReviewManager(getActivity());
        callback = new ReviewCallback() {
            @Override
            public void onReviewsLoaded(Review pointReview, Review[] reviews) {
                // Runs on the loading thread.
                handler.post(new ReviewsDisplayRunnable(ReviewsFragment.this, loading, reviews));
            }
        };
        // Replacing callback drops this fragment's reference to the previous one.
        manager.setListener(callback);
        // The host activity must implement RunnableQueue, or this cast fails.
        adapter.addReviews(manager.loadReviews(point, false, (RunnableQueue) getActivity()));
        adapter.notifyDataSetChanged();
    }

    void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void showReviewsPanel() {
        getFragmentManager().beginTransaction().show(this).commit();
        // Loads again every time the panel is shown, so reviews sent in the meantime appear.
        loadReviews();
    }

    public void hideReviewsPanel() {
        getFragmentManager().beginTransaction().hide(this).commit();
    }
}
