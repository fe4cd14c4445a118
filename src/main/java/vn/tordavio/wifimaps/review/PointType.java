/*
 * MapPoint reads a missing type as ordinal 0, PT_NETWORK, so that value must stay first.
 */
package vn.tordavio.wifimaps.review;

/**
 * A map point is either one network or a bubble counting the networks of a square. Ordinals are
 * stored in JSON.
 */
public enum PointType {
    PT_NETWORK,
    PT_COUNT
}
