/*
 * Handles the layout's plus and minus buttons by animating the map one zoom level in or out.
 */
package vn.tordavio.wifimaps.ui;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.map.Logger;

// listener of zoom in / zoom out controls.
class ZoomButtonListener implements View.OnClickListener {
    final MapFragment fragment;

    ZoomButtonListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored before the child map fragment exists or before onMapLoaded has set
        // mapReady.
        if (fragment.mapView != null) {
            if (view.getId() == R.id.btn_scale_plus && fragment.mapReady) {
                try {
                    // getMap() is called again instead of using fragment.map. A
                    // NullPointerException from it or from the camera factory is logged, and the
                    // click is dropped.
                    fragment.mapView.getMap().animateCamera(CameraUpdateFactory.zoomIn());
                } catch (final NullPointerException exception) {
                    Logger.logError("Camera update factory no t initialized");
                }
            }
            if (view.getId() == R.id.btn_scale_minus && fragment.mapReady) {
                try {
                    // Same guard as zooming in: a NullPointerException is logged and nothing
                    // moves.
                    fragment.mapView.getMap().animateCamera(CameraUpdateFactory.zoomOut());
                } catch (final NullPointerException exception) {
                    Logger.logError("Camera update factory no t initialized");
                }
            }
        }
    }
}
