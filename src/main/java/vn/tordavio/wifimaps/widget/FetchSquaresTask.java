/*
 * Fetches the given map squares from the wifi server on a background thread and stores each
 * response in the local square cache through MapProvider.storeMessages. After all responses are
 * stored, it broadcasts the widget update action, so the next refresh can draw spots from the
 * squares just fetched.
 */
package vn.tordavio.wifimaps.widget;

import android.content.Context;
import android.content.Intent;

import com.ixmeno.lib.core.net.ServerType;
import com.ixmeno.lib.core.net.ServerConnection;

import java.util.HashSet;

import org.json.JSONObject;

import vn.tordavio.wifimaps.common.RequestBuilder;

class FetchSquaresTask implements Runnable {
    final HashSet<String> squares;
    final Context context;
    final MapProvider provider;

    FetchSquaresTask(MapProvider _provider, HashSet<String> _squares, Context ctx) {
        super();
        provider = _provider;
        squares = _squares;
        context = ctx;
    }

    @Override
    public void run() {
        String[] res = ServerConnection.sendRequests(ServerType.SRV_WIFI, RequestBuilder.buildMapGetRequests(squares, 1));

        // A null result stores nothing and sends no broadcast; a response that fails to parse
        // stops the remaining ones and also skips the broadcast.
        if (res != null)
            try {
                for (String r : res) {
                    JSONObject result = new JSONObject(r);
                    provider.storeMessages(context, result);
                }
                context.sendBroadcast(new Intent("com.ixmeno.wifil.intents.UPDATE_MAP_WIDGET"));
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

}
