package vn.tordavio.wifimaps.common;

/**
 * Actions the map exposes for refreshing, reloading or clearing its content.
 */
public interface MapListener {
    void refresh();

    boolean isEmpty();

    void clear();

    void reload();
}
