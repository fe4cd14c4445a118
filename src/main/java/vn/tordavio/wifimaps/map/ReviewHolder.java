/*
 * Holds one review with its prebuilt row view and fills that view in from a worker thread. bind is
 * run by ReviewBindTask on the adapter's executor. Text, rating and picture updates are posted to
 * the adapter's handler, while the image views' tags and click listeners are set directly.
 * Pictures are bound twice: first with whatever bitmaps the review already holds or placeholder
 * icons, and again after missing photos and the avatar are loaded, if that load changed anything.
 */
package vn.tordavio.wifimaps.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.attachment.AttachmentList;
import vn.tordavio.wifimaps.review.Review;
import vn.tordavio.wifimaps.common.ImageSetter;
import vn.tordavio.wifimaps.common.TextSetter;

class ReviewHolder
{
	final ReviewListAdapter adapter;
	/**
	 * Assigned by ReviewListAdapter.createHolder before it submits the bind task that reads it.
	 */
	public volatile View view;
	public Review review;
	private ImageView signImage;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	
	public ReviewHolder(ReviewListAdapter adapter, Review r)
	{
	    this.adapter = adapter;
		review = r;
	}
	
	public void bind()
	{
		adapter.handler.post(new TextSetter((TextView)view.findViewById(R.id.tv_rev_spotname), review.getProfileName()));
		adapter.handler.post(new TextSetter((TextView)view.findViewById(R.id.tv_rev_text), review.getText()));
		adapter.handler.post(new TextSetter((TextView)view.findViewById(R.id.tv_rev_sign), review.getCaption()));
		// The bar shows the review's profile code, passed as the whole-number rating.
		adapter.handler.post(new RatingUpdater(adapter, (RatingBar)view.findViewById(R.id.rb_rev), review.getProfileCode()));
		
		// These lookups must come before bindImages, which uses the four fields without looking
		// them up again.
		signImage = (ImageView)view.findViewById(R.id.im_rev_sign);
		image1 = (ImageView)view.findViewById(R.id.im_rev_1);
		image2 = (ImageView)view.findViewById(R.id.im_rev_2);
		image3 = (ImageView)view.findViewById(R.id.im_rev_3);
		
		// Only the first three attachments get an image view. A slot is wired only when the file
		// count reaches it and its thumbnail is non-null.
		if (review.getFileCount() > 0)
		{
			if (review.getThumbs()[0] != null)
			{
				image1.setTag(review.getThumbs()[0].getKey());
				image1.setOnClickListener(adapter.clickListener);
			}
		}
		
		if (review.getFileCount() > 1)
		{
			if (review.getThumbs()[1] != null)
			{
				image2.setTag(review.getThumbs()[1].getKey());
				image2.setOnClickListener(adapter.clickListener);
			}
		}
		
		if (review.getFileCount() > 2)
		{
			if (review.getThumbs()[2] != null)
			{
				image3.setTag(review.getThumbs()[2].getKey());
				image3.setOnClickListener(adapter.clickListener);
			}
		}
		
		bindImages();
		
		// load photos if need and bind images
		boolean anythingUpdated = false;
		AttachmentList requestedList = review.getFilesToRequest();
		// Photos are loaded only when the review still lists files to request or has no avatar.
		// The first bindImages pass has already posted placeholders for anything still missing.
		if (requestedList.size() > 0 || review.getAvatar() == null)
		{
			AttachmentList loadedList = PhotoUtils.loadPhotos(requestedList);
			if (review.injectFiles(loadedList))
			{
				anythingUpdated = true;
			}
			if (PhotoUtils.ensureAvatar(adapter.context, review))
			{
				anythingUpdated = true;
			}
		}
		// The second pass runs only when injectFiles or ensureAvatar reports a change.
		if (anythingUpdated && adapter.handler != null)
		{
			bindImages();
		}
	}
	
	private void bindImages()
	{
		// store images to views
		if (review.getAvatar() != null)
		{
			signImage.setTag(review.getAvatar().getKey());
			// The avatar key is always set as the tag, but only a key longer than five characters
			// makes the sign image clickable.
			if (review.getAvatar().getKey().length() > 5)
			{
				signImage.setOnClickListener(adapter.clickListener);
			}
			if (review.getAvatar().getBitmap() != null)
			{
				adapter.handler.post(new ImageSetter(signImage, review.getAvatar().getBitmap()));
			}
			else
			{
				// No avatar and an avatar without a bitmap both show the clock icon.
				adapter.handler.post(new ImageSetter(signImage, R.drawable.icon_clock));
			}
		}
		else
		{
			adapter.handler.post(new ImageSetter(signImage, R.drawable.icon_clock));
		}
		
		if (review.getFileCount() > 0)
		{
			if (review.getThumbs()[0] != null)
			{
				image1.setTag(review.getThumbs()[0].getKey());
				image1.setOnClickListener(adapter.clickListener);
				if (review.getThumbs()[0].getBitmap() != null)
				{
					adapter.handler.post(new ImageSetter(image1, review.getThumbs()[0].getBitmap()));
				}
				else
				{
					// The first thumbnail without a bitmap shows the add-photo icon; the second
					// and third show the clock icon.
					adapter.handler.post(new ImageSetter(image1, R.drawable.icon_addphoto));
				}
			}
		}
		
		if (review.getFileCount() > 1)
		{
			if (review.getThumbs()[1] != null)
			{
				image2.setTag(review.getThumbs()[1].getKey());
				image2.setOnClickListener(adapter.clickListener);
				{
					if (review.getThumbs()[1].getBitmap() != null)
					{
						adapter.handler.post(new ImageSetter(image2, review.getThumbs()[1].getBitmap()));
					}
					else
					{
						adapter.handler.post(new ImageSetter(image2, R.drawable.icon_clock));
					}
				}
			}
		}
		
		if (review.getFileCount() > 2)
		{
			if (review.getThumbs()[2] != null)
			{
				image3.setTag(review.getThumbs()[2].getKey());
				image3.setOnClickListener(adapter.clickListener);
				{
					if (review.getThumbs()[2].getBitmap() != null)
					{
						adapter.handler.post(new ImageSetter(image3, review.getThumbs()[2].getBitmap()));
					}
					else
					{
						adapter.handler.post(new ImageSetter(image3, R.drawable.icon_clock));
					}
				}
			}
		}
	}
}
