/*
 * Does one widget refresh off the main thread. It sets the click actions, shows an interim layout
 * with the refresh button hidden, then picks a location, downloads a static map image for it and
 * stamps the time. The views go to the main looper twice, first through UpdateWidgetTask and at
 * the end through FinishWidgetTask. Clearing MapProvider.isRefreshing in finally lets the next
 * refresh start, whether this one succeeded or failed.
 */
package vn.tordavio.wifimaps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import vn.tordavio.wifimaps.map.Clock;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vn.tordavio.wifimaps.R;

class MapRefreshTask implements Runnable {

    final MapProvider provider;
    final Context context;
    final Looper looper;
    final int[] appWidgetIds;

    MapRefreshTask(MapProvider _provider, Context ctx, Looper loop, int[] ids) {
        super();
        provider = _provider;
        context = ctx;
        looper = loop;
        appWidgetIds = ids;
    }


    @Override
    public void run() {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_map);
        try {
            updateViews.setViewVisibility(R.id.btn_refresh, View.GONE);
            updateViews.setOnClickPendingIntent(R.id.im_map, provider.createOpenMapIntent(context));
            updateViews.setOnClickPendingIntent(R.id.btn_refresh, provider.createRefreshIntent(context));

            // The main thread gets a copy, as this thread goes on changing updateViews.
            new Handler(looper).post(new UpdateWidgetTask(this, updateViews.clone()));

            Location locLast = provider.getBestLastLocation(context);
            // The error image is shown when there is no recent fix and the provider's stored
            // location is either absent or older than one hour (3600000 ms). A stored location
            // younger than that still leads to buildMapUrl with a null location, which adds no
            // markers.
            if ((locLast == null && provider.lastLocation != null && provider.lastLocationTime < Clock.now() - 3600000L) || (locLast == null
                    && provider.lastLocation == null)) {
                // location unknown or outdated
                updateViews.setImageViewResource(R.id.im_map, R.drawable.error_gpslost);
            } else {
                URL imageUrl = new URL(provider.buildMapUrl(context, locLast));
                Bitmap image;
                InputStream stream = imageUrl.openConnection().getInputStream();

                // On that one device model the image is decoded at half width and height
                // (inSampleSize 2); other models decode it at full size.
                if (!android.os.Build.MODEL.equals("GT-S5310L")) {
                    image = BitmapFactory.decodeStream(stream);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    image = BitmapFactory.decodeStream(stream, new Rect(), options);
                }
                stream.close();

                updateViews.setImageViewBitmap(R.id.im_map, image);

                SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss dd-MM-yy", Locale.getDefault());

                updateViews.setTextViewText(R.id.tv_time, sdfDate.format(new Date()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on success and after any caught exception, so the refresh button comes back and
            // the last views are posted either way.
            updateViews.setViewVisibility(R.id.btn_refresh, View.VISIBLE);
            //finish with update
            new Handler(looper).post(new FinishWidgetTask(this, updateViews));
            MapProvider.isRefreshing.set(false);
        }
    }
}
