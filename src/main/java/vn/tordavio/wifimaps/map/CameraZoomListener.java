package vn.tordavio.wifimaps.map;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Keeps the refresh task's zoom in sync with the camera and caps the map zoom at 20.
 */
class CameraZoomListener implements com.google.android.gms.maps.j {

    final MapSquares owner;
    CameraZoomListener(MapSquares owner) { this.owner = owner; }

    @Override
    public void a(CameraPosition position) {
        // The float zoom is truncated, for example 14.7 becomes 14.
        owner.mapZoom = (int)position.b;
        if (owner.refreshTask != null) {
            owner.refreshTask.setZoom(owner.mapZoom);
        }

        // A zoom above 20 is pushed back to 20.
        if (owner.mapZoom > 20) {
            owner.map.b(com.google.android.gms.maps.b.a(20.0F));
        }
    }
}
