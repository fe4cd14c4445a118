/*
 * Keeps an ordered list of ReviewHolder rows for a list view. Each review's view is inflated as
 * soon as it is added, and a bind task is queued on a two-thread pool, so getView only hands back
 * the prebuilt view. addReviews merges incoming reviews by net id and key and skips banned ones.
 * saveState and the Bundle constructor round-trip the reviews through a "records" list.
 */
package vn.tordavio.wifimaps.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.review.Review;
import vn.tordavio.wifimaps.review.ReviewBundleCodec;

public class ReviewListAdapter extends BaseAdapter
{
	@Override
	public Object getItem(int position) 
	{
		return this.getHolder(position);
	}
	
	private LayoutInflater inflater;
	
	private ArrayList holders = new ArrayList(); 
	
private ExecutorService executor = Executors.newFixedThreadPool(2);

	Context context;
	View.OnClickListener clickListener;
	Handler handler;
	
	public ReviewListAdapter(Context c, View.OnClickListener ocl, View.OnLongClickListener ltocl)
	{
		this.context = c.getApplicationContext();
		// new Handler() binds to the looper of the constructing thread, so the adapter must be
		// created on a thread that has one. Every posted view update runs there.
		handler = new Handler();
		this.inflater = LayoutInflater.from(c);
		clickListener = ocl;
	}
	
	public ReviewListAdapter(Context c, View.OnClickListener ocl, View.OnLongClickListener ltocl, Bundle savedState)
	{
		this(c, ocl, ltocl);
		if (savedState != null)
		{
			ArrayList records = savedState.getParcelableArrayList("records"); 
			if (records != null)
			{
				for (int i = 0; i < records.size(); i++)
				{
					// Restored reviews skip the ban check and duplicate lookup that addReviews
					// applies, and each one gets a fresh view and bind task.
					addReview((Review) ReviewBundleCodec.fromBundle((Bundle)records.get(i)));
				}
			}
		}
	}

	public void clear()
	{
		holders.clear();
	}

	/** Ends the two worker threads once the rows already queued are filled. */
	public void shutdown()
	{
		executor.shutdown();
	}
	
private ReviewHolder createHolder(Review r)
{
	ReviewHolder holder = new ReviewHolder(this, r);
	holder.view = inflater.inflate(R.layout.item_review_list, null);
	// Once shutdown has been called, the executor rejects new tasks, so no reviews may be added
	// after that.
	executor.submit(new ReviewBindTask(this, holder));
    return holder;
}
	
	public void addReviews(Review[] data)
	{
		if (data != null)
		{
	        for (Review r : data)
	        {
				if (r != null)
				{
	        		updateReview(r);
				}
			}
        }
	}

	private void addReview(Review r)
	{
		holders.add(createHolder(r));
	}
	
	private void updateReview(Review r)
	{
		boolean isBanned = r.isBanned(context);
		int idx = indexOf(r.getNetId(), r.getKey()); 
		// A listed review that is now banned is left unchanged. A non-banned match is replaced at
		// the same index, which keeps the list order.
		if (idx >= 0)
		{
			// update existing review if it's not banned
			if (!isBanned)
			{
				holders.remove(idx);
				holders.add(idx, createHolder(r));
			}
		}
		else
		{
			// add review if it's not banned
			if (!isBanned)
			{
				holders.add(createHolder(r));
			}
		}
	}
	
	public int indexOf(String nNetId, String sId)
	{
    	int nResult = -1;
    	int c = holders.size();
    	int i = 0;
    	// A null key matches nothing and gives -1. A match needs both the net id and the key to be
    	// equal, and the search runs from the front.
    	while ((i < c) && (sId != null))
    	{
    		if (nNetId.equals(((ReviewHolder)holders.get(i)).review.getNetId()) 
    			&& (sId.equals(((ReviewHolder)holders.get(i)).review.getKey())))
    		{
    			nResult = i;
    			break;
    		}
    		i++;
    	}
    	return nResult;
	}
	
	public Bundle saveState()
	{
		//store spots
		Bundle result = new Bundle();
        ArrayList selectedReviewEntries = new ArrayList();
        for (int i = 0; i < holders.size(); i++)
        {
        	selectedReviewEntries.add(((ReviewHolder)holders.get(i)).review.toBundle());
        }
        result.putParcelableArrayList("records", selectedReviewEntries);
        return result;
	}
	
	@Override
	public int getCount() 
	{
		return holders.size();
	}

	public ReviewHolder getHolder(int position) 
	{
		return (ReviewHolder)holders.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ReviewHolder holder = getHolder(position);
		// convertView is ignored. Each position returns its own holder's view, whose bind task may
		// still be filling it in.
		return holder.view;
	}


}
