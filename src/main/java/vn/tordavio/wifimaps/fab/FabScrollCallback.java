package vn.tordavio.wifimaps.fab;

/**
 * Receives show and hide requests from the scroll detection.
 */
public interface FabScrollCallback {
    /**
     * Show the FAB
     */
    void show();

    /**
     * Make the FAB disappear
     */
    void hide();
}
