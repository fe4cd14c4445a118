/*
 * Shows the map_search_torestart toast for a LocationSearchTask whose geocoder lookup threw an
 * IOException; posted to the UI thread.
 */
package vn.tordavio.wifimaps.ui;

import android.widget.Toast;

import vn.tordavio.wifimaps.R;

class RestartToastRunnable implements Runnable {
	final LocationSearchTask task;

	RestartToastRunnable(LocationSearchTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		Toast.makeText(task.fragment.getActivity(),
				task.fragment.getString(R.string.map_search_torestart),
				Toast.LENGTH_LONG).show();
	}
}
