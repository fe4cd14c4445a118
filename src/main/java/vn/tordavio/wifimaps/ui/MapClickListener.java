/*
 * Handles taps on empty map space by resetting the fragment's selected index to -1 and telling
 * StartActivity that no point is selected.
 */
package vn.tordavio.wifimaps.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import vn.tordavio.wifimaps.StartActivity;

class MapClickListener implements GoogleMap.OnMapClickListener {
    final MapFragment fragment;

    MapClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // tap on free space - clear selection.
        fragment.selectedIndex = -1;
        ((StartActivity) fragment.getActivity()).setSelectedPoint(null);
    }
}
