/*
 * Listens for my-location updates and centers the map at zoom 15 on the first fix only, while the
 * fragment's followLocation flag is still set.
 */
package vn.tordavio.wifimaps.ui;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class FirstLocationListener implements GoogleMap.OnMyLocationChangeListener {
    final MapFragment fragment;

    FirstLocationListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMyLocationChange(Location location) {
        // MapFragment also clears this flag when it restores a saved camera, so a restored view is
        // not replaced by the first fix.
        if (fragment.followLocation) {
            // follow the 1st found location only.
            fragment.followLocation = false;
            fragment.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    location.getLatitude(), location.getLongitude()), 15f));
        }
    }
}
