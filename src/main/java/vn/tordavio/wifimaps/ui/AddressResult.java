/*
 * Holds one geocoder hit for display: its map position, its address lines joined into one string,
 * and its straight-line distance in meters from a given location.
 */
package vn.tordavio.wifimaps.ui;

import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

public class AddressResult {
    String addressText;
    LatLng position;
    float distance;

    public AddressResult(MapFragment fragment, Address address, Location location) {
        Location tmp = new Location("");
        tmp.setLatitude(address.getLatitude());
        tmp.setLongitude(address.getLongitude());
        // Without a location the distance keeps its default of 0.
        if (location != null)
            this.distance = location.distanceTo(tmp);

        position = new LatLng(address.getLatitude(), address.getLongitude());
        addressText = "";
        // Each line is prefixed with ", " and the leading separator is cut off afterwards, e.g.
        // lines "A" and "B" give ", A, B" and then "A, B".
        for (int j = 0; j <= address.getMaxAddressLineIndex(); j++) {
            addressText += ", " + address.getAddressLine(j);
        }
        // With no address lines the loop does not run, the string stays empty and the substring
        // step is skipped.
        if (!TextUtils.isEmpty(addressText))
            addressText = addressText.substring(2);
    }

    @Override
    public String toString() {
        return addressText + ", distance: " + distance + ", location:" + position;
    }
}
