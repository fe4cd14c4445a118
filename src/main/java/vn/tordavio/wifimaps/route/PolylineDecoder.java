/*
 * Decodes a Google encoded polyline string into latitude/longitude points. Values come in pairs of
 * latitude then longitude deltas, each summed onto the running position and divided by 100000 to
 * give degrees.
 */
package vn.tordavio.wifimaps.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.tordavio.wifimaps.map.Logger;

public class PolylineDecoder {
  public static List decode(final String encodedPath) {
    Logger.logDebug("decoding for " + encodedPath);
    List<LatLng> path = new ArrayList();
    int len = encodedPath.length();

    final int[] byte_ret = new int[1];
    int lat = 0;
    int lng = 0;
    int idx = 0;
    // Each pass consumes one latitude and one longitude value. A truncated string makes charAt run
    // past the end and throw.
    while (idx < len) {
      byte_ret[0] = 0;
      lat += decodeValue(idx, encodedPath, byte_ret);
      idx = byte_ret[0];
      byte_ret[0] = 0;
      lng += decodeValue(idx, encodedPath, byte_ret);
      idx = byte_ret[0];
      final LatLng p = new LatLng(lat / 100000.0, lng / 100000.0);
      path.add(p);
    }
    Logger.logDebug("decoded: " + Arrays.toString(path.toArray()));
    return path;
  }

  /** Decodes one value starting at idx; the index after its last character is stored in byte_ret[0]. */
  private static int decodeValue(int idx, final String encodedPath, final int[] byte_ret) {
    int shift = 0;
    int result = 0;
    int b;
    do {
      // Each character minus 63 yields five data bits plus a 0x20 continuation bit.
      b = encodedPath.charAt(idx++) - 63;
      result |= (b & 0x1f) << shift;
      shift += 5;
    } while (b >= 0x20);
    // The low bit marks the sign: 'A' (65) gives 2, hence 1, while '@' (64) gives 1, hence ~0 =
    // -1.
    final int dlat = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
    byte_ret[0] = idx;
    return dlat;
  }
}
