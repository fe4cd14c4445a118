/*
 * Panel that shows one MapPoint and runs its own showing and hiding through fragment transactions;
 * with them it tells StartActivity to show the route button and shrink the map button, or to do
 * the reverse. setPoint may be called before the view exists: the point is stored and applied in
 * onViewCreated, and nameText serves as the sign that the view exists. A null point hides the
 * panel; any other point fills the views and shows it. Its two buttons call back into the host
 * through MapListener.
 */
package vn.tordavio.wifimaps.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.StartActivity;
import vn.tordavio.wifimaps.common.MapListener;
import vn.tordavio.wifimaps.map.ReviewManager;
import vn.tordavio.wifimaps.review.MapPoint;

/**
 * Panel of the selected point: name, spot type, rating and last review. Its buttons open the
 * reviews panel and the my-review form. The route button and the map button follow its visibility.
 */
public class PointFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept across view recreation so that onViewCreated can show it again.
     */
    private MapPoint point;
    private TextView nameText, typeText, reviewText;
    private RatingBar ratingBar;
    /** Follows the show and hide transactions at once, before they are executed. */
    private boolean panelShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_point, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameText = (TextView) view.findViewById(R.id.tv_point_name);
        typeText = (TextView) view.findViewById(R.id.tv_point_type);
        ratingBar = (RatingBar) view.findViewById(R.id.rb_point);
        reviewText = (TextView) view.findViewById(R.id.tv_point_review);
        view.findViewById(R.id.btn_reviews).setOnClickListener(this);
        view.findViewById(R.id.btn_my_review).setOnClickListener(this);
        // setPoint may have run before the view existed.
        panelShown = !isHidden();
        if (point != null) {
            setPoint(point);
        }
    }

    @Override
    public void onDestroyView() {
        // Only nameText is cleared, because setPoint checks just that field to know whether the
        // views exist.
        nameText = null;
        super.onDestroyView();
    }

    public void setPoint(MapPoint point) {
        this.point = point;
        if (nameText == null) {
            return;
        }
        if (point == null) {
            if (panelShown) {
                hidePointPanel();
            }
            return;
        }
        // Falls back to the point key when the profile has no name.
        nameText.setText(TextUtils.isEmpty(point.profile.name) ? point.getKey() : point.profile.name);
        typeText.setText(new ReviewManager(getActivity()).displayName(point.profile.type));
        // The profile code is the number of stars; the short is widened to float.
        ratingBar.setRating(point.profile.code);
        reviewText.setText(point.review != null ? point.review.getText() : "");
        // The review row is hidden when there is no review or its text is empty.
        reviewText.setVisibility(TextUtils.isEmpty(reviewText.getText()) ? View.GONE : View.VISIBLE);
        // Checking panelShown keeps each change of point from committing another show transaction.
        if (!panelShown) {
            showPointPanel();
        }
    }

    public void showPointPanel() {
        panelShown = true;
        getFragmentManager().beginTransaction().show(this).commit();
        // The host must be StartActivity, because any other activity fails this cast.
        StartActivity activity = (StartActivity) getActivity();
        activity.showRouteButton();
        activity.shrinkMapButton();
    }

    public void hidePointPanel() {
        panelShown = false;
        getFragmentManager().beginTransaction().hide(this).commit();
        StartActivity activity = (StartActivity) getActivity();
        activity.hideRouteButton();
        activity.expandMapButton();
    }

    @Override
    public void onClick(View v) {
        // Any other click comes from the my-review button, the only other view given this
        // listener.
        if (v.getId() == R.id.btn_reviews) {
            ((MapListener) getActivity()).showReviews();
        } else {
            ((MapListener) getActivity()).showMyReview();
        }
    }
}
