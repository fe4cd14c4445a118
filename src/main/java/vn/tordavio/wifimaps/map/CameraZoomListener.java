package vn.tordavio.wifimaps.map;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Keeps the refresh task's zoom in sync with the camera and caps the map zoom at 20.
 */
class CameraZoomListener implements GoogleMap.OnCameraChangeListener {

    final MapSquares owner;
    CameraZoomListener(MapSquares owner) { this.owner = owner; }

    @Override
    public void onCameraChange(CameraPosition position) {
        // The float zoom is truncated, for example 14.7 becomes 14.
        owner.mapZoom = (int)position.zoom;
        if (owner.refreshTask != null) {
            owner.refreshTask.setZoom(owner.mapZoom);
        }

        // A zoom above 20 is pushed back to 20.
        if (owner.mapZoom > 20) {
            owner.map.animateCamera(CameraUpdateFactory.zoomTo(20.0F));
        }
    }
}
