/*
 * Geocodes a text query off the UI thread and presents the hits on a MapFragment. search keeps
 * only addresses with coordinates, wrapping each in an AddressResult built with the user's
 * location; an IOException posts a toast to the UI thread and yields null. showResults runs on the
 * UI thread: null shows nothing, no hits a toast, one hit goes straight to showAddress, and
 * several fill a MenuPopupWindow whose row clicks go to SearchResultClickListener.
 */
package vn.tordavio.wifimaps.ui;

import android.annotation.TargetApi;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixmeno.lib.stats.tracking.EventTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.map.AppState;
import vn.tordavio.wifimaps.map.Logger;

class LocationSearchTask extends AsyncTask<Void, Void, List> {
	final MapFragment fragment;
	private String query;
	private Location location;

	public LocationSearchTask(MapFragment fragment,
			Location myLocation, String query) {
		this.fragment = fragment;
		this.location = myLocation;
		this.query = query;
		Logger.logDebug("MyLocation is:" + myLocation);
	}

	@TargetApi(11) @Override
	protected void onCancelled(List result) {
		logCancelled(result);
	}

	@TargetApi(11)
	protected void logCancelled(List result) {
		Logger.logDebug("Searching for ONCANCELLED ");
		// AsyncTask's onCancelled(result) calls the no-argument onCancelled, which does nothing
		// here.
		super.onCancelled(result);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected List doInBackground(Void... params) {
		return search(params);
	}

	protected List search(Void[] params) {
		Logger.logDebug("Searching for " + query);

		if (AppState.isTrackingEnabled) {
			EventTracker.sendEvent("search", "google maps search", query, 1L);
		}

		Geocoder gc = new Geocoder(fragment.getActivity());
		List<AddressResult> result = new ArrayList<AddressResult>();
		try {
			// Asks for at most 10 matches.
			List<Address> lst = gc.getFromLocationName(query, 10);
			for (Address a : lst) {
				if (a.hasLatitude() && a.hasLongitude()) {
					AddressResult r = new AddressResult(fragment, a, location);
					result.add(r);
					Logger.logDebug("ADDRESS: " + a);
				}
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			fragment.getActivity().runOnUiThread(new RestartToastRunnable(this));
		}
		// The failure toast is already posted, so null makes showResults do nothing.
		return null;
	}

	@Override
	protected void onPostExecute(List result) {
		showResults(result);
	}

	protected void showResults(List result) {
		if (result == null) {
			return;
		}

		if (result.size() == 0) {
			Toast.makeText(fragment.getActivity(),
					fragment.getString(R.string.map_search_noresult),
					Toast.LENGTH_LONG).show();
		} else {
			for (Object o : result) {
				Logger.logDebug("GOT SEARCH RESULT: " + o);
			}
			if (result.size() == 1) {
				// single result: jump to it
				fragment.showAddress((AddressResult) result.get(0));
			} else {
				// multiple results. trigger a select menu
				String[] lines = new String[result.size()];
				String[] aux = new String[result.size()];
				int[] ids = new int[result.size()];
				for (int i = 0; i < result.size(); i++) {
					// Ids are list indexes, so a clicked row's tag maps straight back into result.
					ids[i] = i;
					lines[i] = ((AddressResult) result.get(i)).addressText;
					float d = ((AddressResult) result.get(i)).distance;
					// Over 1000 m shows km with one decimal: 1234 gives round(123.4)=123, /10 =
					// "12.3km"; else rounds to 10 m: 347 gives round(34.7)=35, *10 = "350m".
					aux[i] = (d > 1000 ? (Math.round(d / 100) / 10.0f) + "km"
							: Math.round(d / 10) * 10 + "m");
				}
				MenuPopupWindow pw = new MenuPopupWindow(fragment.getActivity(),
						R.layout.menu_common, R.layout.menu_item_search, lines,
						aux, ids, -1);
				pw.setClickListener(new SearchResultClickListener(this, result));

				View view = fragment.getActivity().findViewById(
						R.id.menu_anchor);
				// The popup takes the fragment view's width and sits at the bottom left of
				// menu_anchor.
				int width = fragment.getView().getWidth();
				pw.setWidth(width);
				pw.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				pw.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
				pw.setClippingEnabled(true);
				pw.setOutsideTouchable(true);
				pw.setBackgroundDrawable(null);
				pw.setFocusable(true);
				pw.update(view, -1, -1);
			}
		}
	}
}
