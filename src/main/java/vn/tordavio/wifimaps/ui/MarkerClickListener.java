package vn.tordavio.wifimaps.ui;

import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import vn.tordavio.wifimaps.StartActivity;
import vn.tordavio.wifimaps.review.MapPoint;

//called whenever the user clicks on a marker
//zooms in on markers without a title, selects the clicked point otherwise
class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    final MapFragment fragment;

    MarkerClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker with an empty title acts as a group. The map zooms in one level at the marker
        // and clears the selection.
        if (TextUtils.isEmpty(marker.getTitle())) {
            LatLng latPoint = marker.getPosition();
            // The zoom passed is one above the camera's zoom, e.g. 14 becomes 15.
            fragment.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latPoint, fragment.map.getCameraPosition().zoom + 1));
            ((StartActivity) fragment.getActivity()).setSelectedPoint(null);
        } else {
            List<MapPoint> points = fragment.geoManager.findPointsAt(marker.getPosition());

            // Several points share this marker's square.
            if (points.size() > 1) {

                if (fragment.lastLatLng != null && fragment.lastLatLng.equals(
                        marker.getPosition())) {
                    // click on the same marker.
                    // move to the next point.
                    fragment.selectedIndex = ++fragment.selectedIndex % points.size();
                } else {
                    // A different marker starts again at the first point.
                    fragment.selectedIndex = 0;
                }

                ((StartActivity) fragment.getActivity()).setSelectedPoint(points.get(fragment.selectedIndex));

                // track successive clicks on the same marker.
                fragment.lastLatLng = marker.getPosition();
                // Shows the marker for the newly selected point.
                fragment.showSelectedMarker();

            } else if (points.size() == 1) {
                // only one point in the square.
                fragment.selectedIndex = -1;
                ((StartActivity) fragment.getActivity()).setSelectedPoint(points.get(0));
            } else {
                // Nothing found in the square, so the point is looked up by the marker's title.
                MapPoint point = fragment.geoManager.findPoint(marker.getTitle());
                ((StartActivity) fragment.getActivity()).setSelectedPoint(point);
            }
        }
        return false;
    }
}
