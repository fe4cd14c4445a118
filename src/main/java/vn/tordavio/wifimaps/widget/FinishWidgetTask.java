/*
 * Pushes a finished RemoteViews to every widget id of its MapRefreshTask; MapRefreshTask posts it
 * to the main looper as the last step of a refresh.
 */
package vn.tordavio.wifimaps.widget;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

class FinishWidgetTask implements Runnable {
    final RemoteViews views;
    final MapRefreshTask task;

    FinishWidgetTask(MapRefreshTask _task, RemoteViews v) {
        super();
        task = _task;
        views = v;
    }

    @Override
    public void run() {
        AppWidgetManager.getInstance(task.context).updateAppWidget(task.appWidgetIds, views);
    }
}
