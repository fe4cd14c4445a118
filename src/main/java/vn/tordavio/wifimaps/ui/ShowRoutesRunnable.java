/*
 * Runnable for the UI thread that switches the fragment of the RouteResultCallback it was built
 * with from waiting to showing its routes.
 */
package vn.tordavio.wifimaps.ui;

import android.view.View;

class ShowRoutesRunnable implements Runnable {
    final RouteResultCallback callback;

    ShowRoutesRunnable(RouteResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Replaces the waiting label with the route results.
        callback.fragment.waitView.setVisibility(View.GONE);
        callback.fragment.showRoutes();
    }

}
