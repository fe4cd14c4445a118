/*
 * PST_UNKNOWN is the fallback when JSON has no type, and the value that leaves a point's kind
 * unchanged.
 */
package vn.tordavio.wifimaps.review;

/**
 * Kinds of Wi-Fi spots. Ordinals are stored in JSON and index R.array.spottypes, so add new values
 * only at the end; PST_UNKNOWN stays first.
 */
public enum SpotType {
    PST_UNKNOWN,
    PST_CAFE,
    PST_RESTAURANT,
    PST_HOTEL,
    PST_SHOP,
    PST_PUBLIC,
    PST_TRANSPORT
}
