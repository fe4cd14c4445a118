/*
 * Runnable that sets a RatingBar to a whole-number rating. ReviewHolder posts it to the adapter's
 * handler, so the change runs on that handler's thread.
 */
package vn.tordavio.wifimaps.map;

import android.widget.RatingBar;

public class RatingUpdater implements Runnable
{
	final ReviewListAdapter adapter;
	private RatingBar ratingBar;
	private int rating;
	
	public RatingUpdater(ReviewListAdapter adapter, RatingBar rb, int rt)
	{
	    this.adapter = adapter;
		ratingBar = rb;
		rating = rt;
	}

	@Override
	public void run()
	{
	    Logger.logDebug("set rate = " + rating);
		ratingBar.setRating(rating);
	}
}
