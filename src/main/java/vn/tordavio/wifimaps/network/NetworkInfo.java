package vn.tordavio.wifimaps.network;

/**
 * The caption of a network on the map.
 */
public class NetworkInfo {
    private final String text;

    public NetworkInfo(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
