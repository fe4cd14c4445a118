/*
 * Pushes an interim RemoteViews to every widget id of its MapRefreshTask; it is posted to the main
 * looper early in a refresh, before the map image has loaded.
 */
package vn.tordavio.wifimaps.widget;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

class UpdateWidgetTask implements Runnable {
    final RemoteViews views;
    final MapRefreshTask task;

    UpdateWidgetTask(MapRefreshTask _task, RemoteViews v) {
        super();
        task = _task;
        views = v;
    }

    @Override
    public void run() {
        AppWidgetManager.getInstance(task.context).updateAppWidget(task.appWidgetIds, views);
    }
}
