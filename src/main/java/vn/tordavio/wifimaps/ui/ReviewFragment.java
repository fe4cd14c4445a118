/*
 * Edits the user's own review of a Wi-Fi spot: rating, spot type, title, summary, signature,
 * avatar, up to three photos and a reverse-geocoded address. Setup is staged: onViewCreated
 * creates the handler and binds the views, bindViews posts an InitRunnable to the host, and
 * loadState restores a saved review and network, runs initReview and attaches the listeners.
 * initReview loads or creates the Review for the current network and posts every view update
 * through handler. The host activity must implement RunnableQueue, and the listeners cast it to
 * PointSource to fetch a point when no review exists yet.
 */
package vn.tordavio.wifimaps.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.StartActivity;
import vn.tordavio.wifimaps.common.PointSource;
import vn.tordavio.wifimaps.common.RunnableQueue;
import vn.tordavio.wifimaps.map.BitmapUtils;
import vn.tordavio.wifimaps.map.Logger;
import vn.tordavio.wifimaps.map.PhotoUtils;
import vn.tordavio.wifimaps.map.ReviewManager;
import vn.tordavio.wifimaps.review.MapPoint;
import vn.tordavio.wifimaps.review.MyWifiReview;
import vn.tordavio.wifimaps.review.Review;
import vn.tordavio.wifimaps.ui.views.IxmenoRatingBarView;
import vn.tordavio.wifimaps.ui.views.RateChangeListener;

public class ReviewFragment extends Fragment implements PointSource {

	private ImageView backButton;
	TextView addressText;
	TextView ssidText;
	MyWifiReview network;
	IxmenoRatingBarView ratingBar;
	ImageView signImage;
	ImageView addSignImage;
	View deleteSignView;
	ImageView[] pictureImages;
	ImageView[] addImages;
	View[] deleteViews;
	EditText titleEdit;
	EditText summaryEdit;
	EditText signEdit;
	String address;
	TextView actionBarTitle;
	/**
	 * Null until loadState or initReview sets it; the focus and spot-type handlers check it and,
	 * when null, build it from the host's current point first.
	 */
	volatile Review review;
	private Handler handler;
	private View.OnClickListener sendListener;
	private RateChangeListener ratingListener;
	private View.OnFocusChangeListener focusListener;
	private View.OnClickListener deleteListener;
	private View.OnClickListener addListener;
	private View sendButton;
	/**
	 * Initials bitmap made once from the signature in updateAvatar; cleared in onDestroyView.
	 */
	Bitmap avatar;
	ReviewManager reviewManager;
	private View.OnClickListener spotTypeListener;
	Button spotTypeButton;
	private LatLng location;
	private MapPoint spot;
	/**
	 * View id of the add control that started an image pick; importImage compares it with
	 * R.id.im_add_sign to choose between the avatar and a photo.
	 */
	int pendingImageTarget;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Logger.logDebug("ST: creating view for my review fragment. "
				+ "savedInstanceState=" + savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_my_review, container,
				false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Created on the thread running onViewCreated, so every runnable posted by initReview,
		// loadImage, updateAvatar and showAlert runs there; it is null again after onDestroyView.
		handler = new Handler();
		bindViews(view, savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		// Dropped with the view; the next bindViews or initReview builds a new ReviewManager,
		// while posting through the nulled handler before then would throw.
		avatar = null;
		reviewManager = null;
		handler = null;
		super.onDestroyView();
	}

	/**
	 * Only looks views up; listeners are attached later in loadState. It ends by posting an
	 * InitRunnable with the saved state to the host, which must implement RunnableQueue.
	 */
	protected void bindViews(View view, Bundle savedInstanceState) {
		Logger.logDebug("ST: reviewFragment init");
		if (reviewManager == null) {
			reviewManager = new ReviewManager(getActivity());
		}

		backButton = (ImageView) view.findViewById(R.id.iv_back_reviews);
		actionBarTitle = (TextView) view
				.findViewById(R.id.tv_fakeactionbar_title);

		backButton.setOnClickListener(new BackClickListener(this));
		ratingBar = (IxmenoRatingBarView) view.findViewById(R.id.rb_rev);
		spotTypeButton = (Button) view.findViewById(R.id.btn_rev_spottype);

		signImage = (ImageView) view.findViewById(R.id.im_pic_sign);
		addSignImage = (ImageView) view.findViewById(R.id.im_add_sign);
		deleteSignView = view.findViewById(R.id.im_del_sign);
		// Three photo slots: index i of pictureImages, addImages and deleteViews belongs to the
		// same slot.
		pictureImages = new ImageView[3];
		pictureImages[0] = (ImageView) view.findViewById(R.id.im_pic_0);
		pictureImages[1] = (ImageView) view.findViewById(R.id.im_pic_1);
		pictureImages[2] = (ImageView) view.findViewById(R.id.im_pic_2);
		addImages = new ImageView[3];
		addImages[0] = (ImageView) view.findViewById(R.id.im_add_0);
		addImages[1] = (ImageView) view.findViewById(R.id.im_add_1);
		addImages[2] = (ImageView) view.findViewById(R.id.im_add_2);
		deleteViews = new View[3];
		deleteViews[0] = view.findViewById(R.id.im_del_0);
		deleteViews[1] = view.findViewById(R.id.im_del_1);
		deleteViews[2] = view.findViewById(R.id.im_del_2);

		titleEdit = (EditText) view.findViewById(R.id.ed_title);
		summaryEdit = (EditText) view.findViewById(R.id.ed_summary);
		signEdit = (EditText) view.findViewById(R.id.ed_sign);
		ssidText = (TextView) view.findViewById(R.id.tv_ssid);
		addressText = (TextView) view.findViewById(R.id.tv_address);
		sendButton = view.findViewById(R.id.btn_send);

		((RunnableQueue) getActivity()).post(new InitRunnable(this,
						savedInstanceState));
	}

	/**
	 * Reads the "review" and "netid" keys written by onSaveInstanceState, runs initReview only
	 * when a network is known, then attaches listeners. One addListener and one deleteListener
	 * instance serve the sign slot and all three photo slots.
	 */
	void loadState(Bundle savedInstanceState) {
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey("review")) {
			review = new Review(savedInstanceState.getBundle("review"));
			Logger.logDebug("restored state my review: " + review);
		}
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey("netid")) {
			// Only the net id is saved, so the restored MyWifiReview carries just that id.
			network = new MyWifiReview()
					.setNetId(savedInstanceState.getString("netid"));
		}
		if (network != null)
			initReview();

		createListeners();

		ratingBar.setOnRateChange(ratingListener);

		titleEdit.setOnFocusChangeListener(focusListener);
		summaryEdit.setOnFocusChangeListener(focusListener);
		signEdit.setOnFocusChangeListener(focusListener);

		addSignImage.setOnClickListener(addListener);
		deleteSignView.setOnClickListener(deleteListener);

		addImages[0].setOnClickListener(addListener);
		addImages[1].setOnClickListener(addListener);
		addImages[2].setOnClickListener(addListener);

		deleteViews[0].setOnClickListener(deleteListener);
		deleteViews[1].setOnClickListener(deleteListener);
		deleteViews[2].setOnClickListener(deleteListener);
		spotTypeButton.setOnClickListener(spotTypeListener);

		sendButton.setOnClickListener(sendListener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Pending photos are written to storage before the review is bundled; initReview later
		// reloads the review's files to upload with PhotoUtils.loadPhotos and injects them.
		if (network != null) {
			outState.putString("netid", network.getNetId());
		}
		if (review != null) {
			PhotoUtils.savePhotos(getActivity(), review.getPendingFiles());
			outState.putBundle("review", review.toBundle());
			Logger.logDebug("saving state my review: " + review);
		}
	}

	/**
	 * A null spot clears network, location and address but keeps the previous spot field;
	 * otherwise position and network come from the spot.
	 */
	public void setSpot(MapPoint spot) {
		if (spot == null) {
			network = null;
			location = null;
			address = null;
		} else {
			this.spot = spot;
			location = spot.getPosition();
			setNetwork(spot.network);
		}
	}

	/**
	 * UpdateDataRunnable is posted to the host only when the fragment is added; before that only
	 * the field changes, and loadState runs initReview for it.
	 */
	public void setNetwork(MyWifiReview network) {
		if (network == null) {
			this.network = null;
		} else {
			this.network = network;
			if (isAdded()) {
				((RunnableQueue) getActivity())
						.post(new UpdateDataRunnable(this));
			}
		}
	}

	public void setNetworkAt(MyWifiReview network, LatLng location) {
		this.location = location;
		setNetwork(network);
	}

	/**
	 * Keeps the current review only when its point equals the network, so switching spots discards
	 * it and loads the saved one for the new network, falling back to a new empty Review. Photos,
	 * avatar and info views are updated by runnables posted to handler, so a live view is needed.
	 */
	final synchronized void initReview() {
		Logger.logDebug("init by " + network);
		if (reviewManager == null) {
			reviewManager = new ReviewManager(getActivity());
		}
		if (review == null || !review.point.equals(network))
			review = reviewManager.loadMyReview(network);
		if (review == null) {
			review = new Review(network);
		}
		Logger.logDebug("My review is " + review);
		review.injectFiles(PhotoUtils.loadPhotos(review.getFilesToUpload()));
		handler.post(new BindInfoRunnable(this));
		loadImage(0);
		loadImage(1);
		loadImage(2);
		updateAvatar();

		// Without a location the header says address_not_found; otherwise the first
		// reverse-geocoding hit is formatted as first address line and locality, or admin area
		// when locality is null, e.g. "12 Main St" and "Town" give "12 Main St, Town".
		if (location == null) {
			address = getString(R.string.address_not_found);
			handler.post(new SetHeaderTextRunnable(this));
		} else {
			address = null;
			Geocoder geoCoder = new Geocoder(getActivity(),
					Locale.getDefault());
			try {
				List<Address> addresses = geoCoder.getFromLocation(
						location.latitude, location.longitude, 1);

				// getMaxAddressLineIndex is -1 for an address with no lines, which leaves the
				// first part empty, e.g. ", Town".
				if (addresses != null && addresses.size() > 0) {
					Address a = addresses.get(0);
					address = String.format(
							"%s, %s",
							a.getMaxAddressLineIndex() >= 0 ? a
									.getAddressLine(0) : "",
							a.getLocality() != null ? a.getLocality() : a
									.getAdminArea(), a.getCountryName());
					Logger.logDebug("ADDRESS FROM GEOPOSITION " + address);
					handler.post(new SetHeaderTextRunnable(this));
				}
			} catch (Exception e) {
				Logger.logDebug("ADDRESS exception ");
			}
			// Also covers a lookup with no hits; the fallback text is posted through
			// FormTextUpdater rather than SetHeaderTextRunnable.
			if (TextUtils.isEmpty(address)) {
				address = getString(R.string.address_not_found);
				handler.post(new FormTextUpdater(this));
			}
		}
	}

	private void createListeners() {
		sendListener = new SendReviewClickListener(this);
		ratingListener = new RatingSelectListener(this);
		spotTypeListener = new SpotTypeButtonListener(this);
		focusListener = new FieldFocusListener(this);
		deleteListener = new DeleteClickListener(this);
		addListener = new ImagePickClickListener(this);
	}

	/**
	 * Only request code 301 with RESULT_OK is handled, so an image pick must be started with that
	 * code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 301
				&& resultCode == Activity.RESULT_OK) {
			onImagePicked(intent);
		}
	}

	/**
	 * The dialog is built on handler's thread, whatever thread calls this.
	 */
	final void showAlert(final String title, final String message,
			final boolean cancelable) {
		handler.post(new AlertDialogRunnable(this, title, message, cancelable));
	}

	/**
	 * The two checks are independent, so a host of neither type does nothing here.
	 */
	final void finishAfterSend() {
		// The outcome depends on the host: a standalone MyReviewActivity toasts and finishes,
		// while StartActivity shows the reviews and hides the embedded form.
		if (getActivity() instanceof MyReviewActivity) {
			Toast.makeText(getActivity(), R.string.reviews_my_sent_text,
					Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
		if (getActivity() instanceof StartActivity) {
			((StartActivity) getActivity()).showReviews();
			((StartActivity) getActivity()).hideMyReview();
		}
	}

	private void loadImage(int id) {
		Logger.logDebug("set image #" + id);
		handler.post(new PhotoUpdateRunnable(this, id));
	}

	/**
	 * The initials bitmap is built only when none exists and a signature is set;
	 * MainImageUpdateRunnable is told whether the review lacks a big avatar bitmap.
	 */
	final void updateAvatar() {
		Logger.logDebug("set avatar #");
		boolean noBigAvatar = review.getBigAvatarBitmap() == null;
		if (avatar == null && !TextUtils.isEmpty(review.getSign())) {
			avatar = PhotoUtils.makeInitialsBitmap(getActivity(), review);
		}
		handler.post(new MainImageUpdateRunnable(this, noBigAvatar));
	}

	/**
	 * Returns null, so the fragment offers no point itself; its handlers ask the host activity
	 * instead.
	 */
	@Override
	public MapPoint getPoint() {
		return null;
	}

	/**
	 * With no review yet, the host's current point is loaded through setSpot and initReview before
	 * the type is applied; with no point nothing happens. The button then shows ReviewManager's
	 * name for the stored type. Exceptions, such as a host that is not a PointSource, are
	 * swallowed.
	 */
	@Override
	public void setSpotType(int j) {
		try {
			if (review != null) {
				review.setProfileType(j);
				spotTypeButton
						.setText(reviewManager.displayName(review
								.getProfileType()));
			} else {
				PointSource act = (PointSource) getActivity();
				final MapPoint point = act.getPoint();
				if (point != null) {
					setSpot(point);
					initReview();
					review.setProfileType(j);
					spotTypeButton
							.setText(reviewManager.displayName(review
									.getProfileType()));
				}
			}
		} catch (Exception e) {
			// pass
		}
	}

	/**
	 * Decoding is handed to the host's RunnableQueue through ImageLoadRunnable.
	 */
	public void onImagePicked(Intent intent) {
		Logger.logDebug("got image: " + intent.getAction());
		((RunnableQueue) getActivity())
				.post(new ImageLoadRunnable(this, intent));
	}

	/**
	 * An intent with action "inline-data" carries the bitmap in its "data" extra; any other is
	 * decoded from its URI. Needs a non-null review. A sign target sets the avatar; any other
	 * target appends a photo and reloads by the new file count, e.g. 2 after adding a second
	 * photo.
	 */
	void importImage(Intent intent) {
		Logger.logDebug("creating image from intent");
		Bitmap bmp;
		if (intent.getAction() != null
				&& intent.getAction().equals("inline-data")) {
			Logger.logDebug("got inline bmp");
			bmp = (Bitmap) intent.getExtras().get("data");
		} else {
			bmp = BitmapUtils.decodeUri(getActivity(), intent.getData());
		}
		if (bmp == null) {
			Logger.logDebug("Image = null. Nothing to import.");
		} else if (pendingImageTarget == R.id.im_add_sign) {
			review.setAvatar(bmp);
			updateAvatar();
		} else {
			review.addFile(bmp);
			handler.post(new ReloadItemRunnable(this, review.getFileCount()));
		}
	}

	/**
	 * The transaction is committed at once; like any commit, it throws if the host has already
	 * saved its state.
	 */
	public void showForm() {
		getFragmentManager().beginTransaction().show(this).commit();
	}

	public void hideForm() {
		getFragmentManager().beginTransaction().hide(this).commit();
	}

}
