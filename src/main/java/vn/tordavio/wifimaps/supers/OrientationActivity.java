/*
 * Base activity that only adds a hidden my-review item, group 1 and id 1, to the options menu.
 */
package vn.tordavio.wifimaps.supers;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import vn.tordavio.wifimaps.R;

/**
 * Base activity of the map screen. Its menu adds item 1 of group 1, which opens the my-review form.
 */
public class OrientationActivity extends AppCompatActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// XML can't give these ids; StartActivity.onOptionsItemSelected reads them. Group 1 starts
		// hidden, as StartActivity sets it before calling here.
		menu.add(1, 1, Menu.NONE, R.string.reviews_my_review).setVisible(false);
		// Returning true lets the menu be shown.
		return true;
	}
}
