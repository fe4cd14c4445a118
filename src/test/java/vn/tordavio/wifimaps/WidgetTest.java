/*
 * Runs the home-screen widget through Robolectric's AppWidgetManager shadow and checks the
 * widget's view after each step: an update broadcast for a bound id, then a location, a filled
 * square cache, a manual refresh and a click. The object that Host.start returns records the last
 * static-map URL the widget asked for, and the test reads the drawn pins from that URL.
 */
package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeno.server.StandInServers;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import vn.tordavio.wifimaps.database.GeoCache;
import vn.tordavio.wifimaps.map.GeoTiles;
import vn.tordavio.wifimaps.widget.MapProvider;

/** The home-screen widget as its host runs it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void widgetShowsNearbySpotsAndOpensTheApp() throws Exception {
        StandInServers servers = Host.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Binding id 7 to MapProvider makes the update broadcast's id list name a widget the
        // shadow knows, and getViewFor(7) gives the view built from that widget's latest
        // RemoteViews.
        widgets.bindAppWidgetId(7, new ComponentName(app, MapProvider.class));
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7});

        // No location: the map shows the lost-GPS picture.
        app.sendBroadcast(update);
        // Both parts are needed: the view exists before the provider has set any picture on
        // im_map.
        assertTrue(Host.waitFor(() -> widgets.getViewFor(7) != null
                && ((ImageView) widgets.getViewFor(7).findViewById(R.id.im_map)).getDrawable() != null, 20000));
        ImageView map = (ImageView) widgets.getViewFor(7).findViewById(R.id.im_map);
        // getCreatedFromResId proves the picture was loaded from that drawable resource and not
        // decoded from a downloaded map.
        assertEquals(R.drawable.error_gpslost, shadowOf(map.getDrawable()).getCreatedFromResId());

        // A fresh location answers the widget's location request with a refresh, which fetches the
        // missing squares. A refresh asked for while one runs is dropped, so once they are cached
        // the user presses refresh, and the map shows the nearby spots: hn02, 94 m away, is green.
        Host.setLocation(Host.LAT, Host.LNG);
        HashSet<String> squares = GeoTiles.getNearestSquares(Host.LAT, Host.LNG, 200, 20);
        assertTrue(Host.waitFor(() -> {
            // Every poll closes its cursor so that repeated queries do not leave cursors open; a
            // count equal to the set's size means each nearest square has a cached row.
            Cursor cached = GeoCache.getInstance(app).querySquares(squares, 0);
            int count = cached.getCount();
            cached.close();
            return count == squares.size();
        }, 20000));
        View view = widgets.getViewFor(7);
        assertTrue(Host.waitFor(() -> view.findViewById(R.id.btn_refresh).getVisibility() == View.VISIBLE, 20000));
        view.findViewById(R.id.btn_refresh).performClick();
        // String.valueOf turns a URL that was never requested into "null", which fails the match,
        // so the test keeps polling instead of throwing; the pattern needs a green pin at hn02's
        // coordinates before the next &.
        assertTrue(Host.waitFor(() -> String.valueOf(servers.getLastStaticMapUrl())
                .matches(".*pin-green.png[^&]*21.028,105.8522.*"), 20000));
        // Waiting for the refresh button again lets the update finish before its picture and time
        // text are checked.
        assertTrue(Host.waitFor(() -> view.findViewById(R.id.btn_refresh).getVisibility() == View.VISIBLE, 20000));
        assertEquals(480, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.im_map)).getDrawable()).getBitmap().getWidth());
        assertTrue(((TextView) view.findViewById(R.id.tv_time)).getText().length() > 0);

        view.findViewById(R.id.im_map).performClick();
        assertTrue(Host.waitFor(() -> {
            // peekNextStartedActivity leaves the intent in place, so every poll sees the same
            // started activity.
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && StartActivity.class.getName().equals(started.getComponent().getClassName());
        }, 20000));
    }
}
