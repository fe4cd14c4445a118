package vn.tordavio.wifimaps.map;

/**
 * Map loading settings.
 */
public class Config {
    /** A loaded square counts as fresh for this long, in ms (five minutes). */
    public static long squareTtl = 5 * 60 * 1000L;
}
