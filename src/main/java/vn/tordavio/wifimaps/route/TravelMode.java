package vn.tordavio.wifimaps.route;

/**
 * Order matters: each ordinal indexes DirectionsApi's modes array and sets the request order.
 */
public enum TravelMode {
    R_CAR,
    R_WALK
}
