package vn.tordavio.wifimaps.network;

public class NetworkInfo {
}
