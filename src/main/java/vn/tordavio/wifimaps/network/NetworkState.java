/*
 * Three connection states: connected, not connected and connecting.
 */
package vn.tordavio.wifimaps.network;

public enum NetworkState {
  NS_CONNECTED,
  NS_NOT_CONNECTED,
  NS_CONNECTING
}
