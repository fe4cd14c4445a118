package vn.tordavio.wifimaps.route;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

import vn.tordavio.wifimaps.map.Logger;

/**
 * Fetches one route per travel mode, in enum order, and then hands all results to the callback in
 * one call. For each mode it builds the URL, sends a GET with ten-second connect and read
 * timeouts, reads the whole body, parses it into a Route and stores it under that mode. A failure
 * for one mode is logged and that mode is left out of the map, so the map can hold fewer entries
 * than there are modes, or none. It runs on the thread started by DirectionsApi.
 */
final class RouteTask implements Runnable {
    final double lat1;
    final double lat2;
    final double lng1;
    final double lng2;
    final RouteCallback routeCallback;

    RouteTask(double lat1, double lng1, double lat2, double lng2, RouteCallback routeCallback) {
        this.lat1 = lat1;
        this.lng1 = lng1;
        this.lat2 = lat2;
        this.lng2 = lng2;
        this.routeCallback = routeCallback;
    }

    public void run() {

        HashMap map = new HashMap();
        TravelMode[] travelModes = TravelMode.values();
        int i = travelModes.length;
        // The loop only ends through the return once every mode has been tried.
        for (int j = 0; ; j++) {

            if (j >= i) {
                // The callback runs on this background thread, so any UI work must be posted to
                // the main thread.
                this.routeCallback.onRoutesReady(map);
                return;
            }
            TravelMode travelMode = travelModes[j];
            HttpClient client = null;
            try {
                String url = DirectionsApi.buildUrl(this.lat1, this.lng1, this.lat2, this.lng2, travelMode);
                Logger.logDebug("getRoute url: " + url);
                HttpParams httpParameters = new BasicHttpParams();
                // Timeouts are in milliseconds.
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                client = new DefaultHttpClient(httpParameters);
                HttpContext httpContext = new BasicHttpContext();
                HttpResponse response = client.execute(new HttpGet(url), httpContext);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                // An empty body makes the first readLine return null, and the StringBuilder
                // constructor then throws, so that mode is skipped.
                StringBuilder builder = new StringBuilder(reader.readLine());
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    builder.append(line);
                }
                reader.close();
                String body = builder.toString();
                Logger.logDebug("http get string \"" + body + "\"");
                // A body that is not JSON throws here and the mode is skipped. Valid JSON without
                // routes still gets stored as a Route with empty points.
                Route route = new Route(new JSONObject(body));
                map.put(travelMode, route);
            } catch (Exception e) {
                Logger.logError("SOCKET ERROR in checking");
                e.printStackTrace();
            } finally {
                // Closes the connection and the response stream, also after a failed read.
                if (client != null)
                    client.getConnectionManager().shutdown();
            }
        }


    }
}
