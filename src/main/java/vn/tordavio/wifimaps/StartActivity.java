/*
 * Runs the main map screen. It hosts a map fragment, point, reviews and own-review panels, three
 * floating buttons, a search view and a two-group options menu, and switches among them around the
 * selected point. setSelectedPoint creates the panels lazily and keeps them in sync; it also posts
 * a SelectedPointLoader to a two-thread executor that onStart creates and onStop shuts down.
 * onCreate handles notification extras before passing them to InterstitialController, which back
 * navigation consults before the screen is left. Intent extras can also move the map once it has
 * loaded.
 */
package vn.tordavio.wifimaps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SearchView;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixmeno.lib.adv.AdManager;
import com.ixmeno.lib.core.base.StatsEvent;
import com.ixmeno.lib.core.utils.DeviceInfo;
import com.ixmeno.lib.core.stats.StatsTracker;
import com.ixmeno.lib.core.tracking.AppTracker;
import vn.tordavio.wifimaps.common.MapListener;
import vn.tordavio.wifimaps.common.PointSource;
import vn.tordavio.wifimaps.common.RunnableQueue;
import vn.tordavio.wifimaps.review.MapPoint;
import vn.tordavio.wifimaps.fab.FloatingActionButton;
import vn.tordavio.wifimaps.map.AppState;
import vn.tordavio.wifimaps.map.FilterAdapter;
import vn.tordavio.wifimaps.map.Logger;
import vn.tordavio.wifimaps.map.PhotoCache;
import vn.tordavio.wifimaps.map.PhotoDiskCache;
import vn.tordavio.wifimaps.supers.OrientationActivity;
import vn.tordavio.wifimaps.ui.MapFragment;
import vn.tordavio.wifimaps.ui.PointFragment;
import vn.tordavio.wifimaps.ui.ReviewFragment;
import vn.tordavio.wifimaps.ui.ReviewsFragment;

public class StartActivity extends OrientationActivity implements DialogInterface.OnCancelListener, SearchView.OnQueryTextListener,
					GoogleMap.OnMapLoadedCallback, RunnableQueue, PointSource, MapListener{
	MapFragment mapFragment;
	private PointFragment pointFragment;
	private ReviewsFragment reviewsFragment;
	private ReviewFragment myReviewFragment;
	
	private ExecutorService executor;
	
	private FloatingActionButton showMapButton, routeButton;
	FloatingActionButton clearRoutesButton;
	
	private Menu optionsMenu;
	private SearchView searchView;
	
	/**
	 * Saved in onSaveInstanceState and compared by identity in setSelectedPoint.
	 */
	MapPoint selectedPoint;
	private InterstitialController adManager;
	/**
	 * Set by handlePendingIntent when the launch carried a non-empty notification id.
	 */
	private boolean handledPendingIntent;

	/**
	 * onStop shuts the executor down. Here and in onStart a shut-down one is replaced. Always
	 * returns true.
	 */
	@Override
	public boolean post(Runnable runnable) {
		if (executor.isShutdown()) {
			executor = Executors.newScheduledThreadPool(2);
		}
		executor.submit(runnable);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logInfo("Creating activity");
		// The keep-screen-on flag is added before super.onCreate, and the layout is set only after
		// it.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		// Called for its side effect only; the returned instance is discarded.
		AdManager.getInstance(getApplicationContext());
		MapsInitializer.initialize(this);

		setContentView(R.layout.activity_map);
		
		// Without usable Play Services the container becomes INVISIBLE, keeping its layout space;
		// checkPlayServices may also have shown an error dialog.
		if (!checkPlayServices(this)) {
			findViewById(R.id.fl_allviewscontainer).setVisibility(View.INVISIBLE);
		}
		
		AppTracker.track(this);
		PhotoDiskCache.init(this);
		adManager = new InterstitialController(this);
		
		// Must run before initAds so handledPendingIntent is already set when passed on.
		handlePendingIntent();
		
		adManager.initAds(handledPendingIntent, getIntent().getExtras());
		
		StatsTracker.logAction(StatsEvent.Type.ACT_PORTAL);
	}

	@Override
	protected void onStart() {
		// Replaces an executor that onStop shut down, again with two threads.
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newScheduledThreadPool(2);
		}

		Logger.logInfo("starting activity");
		
		// After recreation the fragment manager returns the restored fragments, the own-review one
		// by the tag initMyReviewFragment gives it; any still null are created later by the init
		// methods.
		mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map_panel);
		pointFragment = (PointFragment) getSupportFragmentManager().findFragmentById(R.id.point_panel);
		reviewsFragment = (ReviewsFragment) getSupportFragmentManager().findFragmentById(R.id.rev_panel);
		myReviewFragment = (ReviewFragment) getSupportFragmentManager().findFragmentByTag("my_review");
		
		
		showMapButton = (FloatingActionButton) findViewById(R.id.fab_map);
		showMapButton.setOnClickListener(new MyLocationClickListener(this));
		routeButton = (FloatingActionButton) findViewById(R.id.btn_route);
		routeButton.setOnClickListener(new RouteClickListener(this));
		clearRoutesButton = (FloatingActionButton) findViewById(R.id.btn_clear_routes);
		clearRoutesButton.setOnClickListener(new ClearRoutesClickListener(this));
	
		
		// Runs before super.onStart, so the map fragment is attached and its load callback set
		// before fragments are started.
		initMapFragment();
		super.onStart();
		StatsTracker.onActivityStart(this);
	}

	
	@Override
	protected void onStop() {
		Logger.logInfo("starting activity");
		
		
		PhotoCache.reset();
		StatsTracker.onActivityStop(this);
		super.onStop();
		// shutdown lets submitted tasks finish but refuses new ones, which is why post and onStart
		// check isShutdown.
		executor.shutdown();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.logInfo("save instance state");
		
		// Only a non-null point is saved; onRestoreInstanceState rebuilds it from this Bundle.
		if (selectedPoint != null) {
			outState.putBundle("point", selectedPoint.toBundle());
		}
		
		if (reviewsFragment != null) {
			outState.putBoolean("isreviewsfragmenthidden", reviewsFragment.isHidden());
		}
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.logInfo("restore instance state");
		
		if (savedInstanceState.containsKey("point")) {
			selectedPoint = new MapPoint(savedInstanceState.getBundle("point"));
		}
		// Called even when no point was saved. Restore runs after onStart, so mapFragment is set.
		// Because selectedPoint already holds the restored point, no SelectedPointLoader is posted
		// here.
		setSelectedPoint(selectedPoint);
		
		// A missing flag reads as false, leaving the panel as it was restored.
		if (reviewsFragment != null && savedInstanceState.getBoolean("isreviewsfragmenthidden")) {
			reviewsFragment.hideReviewsPanel();
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initMapFragment() {
		// A fragment restored from the layout is reused; the load callback is set on every start
		// so onMapLoaded reaches the current instance.
		if (mapFragment == null)
		{
			mapFragment = new MapFragment();
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.map_panel, mapFragment)
			.commit();
		}
		mapFragment.setMapLoadedCallback(this);
	}
	private void initPointFragment() {
		if (pointFragment == null)
		{
			pointFragment = new PointFragment();
			// Each panel is added hidden and is shown later by its own show methods.
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.point_panel, pointFragment)
			.hide(pointFragment)
			.commit();
		}
	}
	private void initReviewsFragment() {
		if (reviewsFragment == null)
		{
			reviewsFragment = new ReviewsFragment();
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.rev_panel, reviewsFragment)
			.hide(reviewsFragment)
			.commit();
		}
	}
	private void initMyReviewFragment() {
		if (myReviewFragment == null)
		{
			myReviewFragment = new ReviewFragment();
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.my_review_panel, myReviewFragment, "my_review")
			.hide(myReviewFragment)
			.commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes one layer per press: reviews panel, own-review form, selected point, and
		// only then the interstitial controller, leaving the screen only if it returns false.
		// Example: with a point selected and no panel open, the first press clears the point and
		// the second may show an interstitial.
		if (reviewsFragment != null && reviewsFragment.isVisible()) {
			showMapView();
		} else if (myReviewFragment != null && myReviewFragment.isVisible()) {
			hideMyReview();
		} else if (selectedPoint != null) {
			setSelectedPoint(null);
		} else if(!adManager.showInterstitialOnFinish()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.map_menu, menu);
		searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		if (searchView != null) {
			searchView.setOnQueryTextListener(this);
		}
		
		// Group 0 starts visible and group 1 hidden. showMapView and hideMyReview restore this
		// pair, while showMyReview and showReviews hide both groups.
		menu.setGroupVisible(0, true);
		menu.setGroupVisible(1, false);
		
		menu.findItem(R.id.action_filter).setChecked(true);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_filter) {
			showPointModeMenu(item);
		} else
		if (item.getItemId() == 1
				&& item.getGroupId() == 1) {
			// The item with id 1 in group 1 first returns to the map, closing the reviews panel,
			// and then opens the own-review form.
			showMapView();
			showMyReview();
		}
		return super.onOptionsItemSelected(item);
		
	}
	
	
	private void showPointModeMenu(MenuItem item) {
		// No popup is shown while the point mode is -1.
		if( mapFragment.getPointMode() != -1){
			final ListPopupWindow lpw = new ListPopupWindow(this);
			lpw.setListSelector(getResources().getDrawable(R.drawable.icon_checkmark_action_popup));
			lpw.setAdapter(new FilterAdapter(this,
					getResources().getStringArray(R.array.point_show_modes),
					mapFragment.getPointMode(), new PointShowItemClickListener(this, lpw)));
			lpw.setModal(true);
			int actionPopupWidth = 0;
			Display display = getWindowManager().getDefaultDisplay();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point dest = new Point();
				display.getSize(dest);
				actionPopupWidth = dest.x;
			} else {
				actionPopupWidth = display.getWidth(); 
			}
			// Example: a 1080 px wide display gives a 720 px popup. Before HONEYCOMB_MR2
			// Display.getSize does not exist, so the older getWidth is used.
			lpw.setContentWidth(2 * actionPopupWidth / 3);

			Logger.logDebug("menu anchor " + findViewById(android.R.id.content));
			lpw.setAnchorView(findViewById(R.id.menu_anchor));
			lpw.setOnDismissListener(new MenuItemDismissListener(this, item));
			// The item stays disabled while the popup is open, so it cannot open a second popup;
			// the dismiss listener receives the item.
			item.setEnabled(false);
			lpw.show();
		}
	}
	
	public void setSelectedPoint(MapPoint point) {
		// Compared by identity: only a different, non-null point posts a SelectedPointLoader,
		// while the same point or null skips the background load.
		if(point != selectedPoint){
			selectedPoint = point;
			if (selectedPoint != null) {
				post(new SelectedPointLoader(this));
			}
		}
		// The map and all three panels receive the point on every call, null included, with
		// missing panels created first; mapFragment must already be set, which onStart ensures.
		mapFragment.setSpot(point);
		if(pointFragment == null){
			initPointFragment();
		}
		pointFragment.setPoint(point);

		if(reviewsFragment == null){
			initReviewsFragment();
		}
		reviewsFragment.setCurrentPoint(point);
		
		if(myReviewFragment == null){
			initMyReviewFragment();
		}
		myReviewFragment.setSpot(point);
	}
	
	@Override
	public MapPoint getPoint() {
		return selectedPoint;
	}
	
	@Override
	public void showMyReview() {
		hideClearRoutesButton();
		
		if (myReviewFragment == null) {
			initMyReviewFragment();
		}
		showMapButton.setVisibility(View.GONE);
		routeButton.setVisibility(View.GONE);
		myReviewFragment.showForm();
		setTitle(getString(R.string.reviews_my_review));
		// optionsMenu comes from onCreateOptionsMenu, so this relies on the menu already existing;
		// hideMyReview and showMapView make group 0 visible again.
		optionsMenu.setGroupVisible(0, false);
		optionsMenu.setGroupVisible(1, false);
		getSupportActionBar().hide();
	}
	
	public void hideMyReview() {
		if (myReviewFragment == null) {
			initMyReviewFragment();
		}
		if (myReviewFragment.isVisible()) {
			myReviewFragment.hideForm();
		}
		showMapButton.setVisibility(View.VISIBLE);
		// The route button returns only while the point panel is visible, so pointFragment must
		// exist by now.
		if (pointFragment.isVisible()) {
			routeButton.setVisibility(View.VISIBLE);
		}
		setTitle(getString(R.string.map_header));
		optionsMenu.setGroupVisible(0, true);
		optionsMenu.setGroupVisible(1, false);
		getSupportActionBar().show();
	}
	
	@Override
	public void showReviews() {
		hideClearRoutesButton();
		hideRouteButton();
		hideMapButton();
		
		if (reviewsFragment == null) {
			initReviewsFragment();
		}
		// Without a selected point the panel keeps whichever point it last received.
		if (selectedPoint != null) {
			reviewsFragment.setCurrentPoint(selectedPoint);
		}
		reviewsFragment.showReviewsPanel();
		showMapButton.setVisibility(View.GONE);
		routeButton.setVisibility(View.GONE);
		setTitle(getString(R.string.reviews_reviews));
		getSupportActionBar().hide();
		optionsMenu.setGroupVisible(0, false);
		optionsMenu.setGroupVisible(1, false);
	}
	
	public void showMapView() {
		if (reviewsFragment == null) {
			initReviewsFragment();
		}
		getSupportActionBar().show();
		showMapButton.setVisibility(View.VISIBLE);
		// With the point panel open, returning to the map brings back the route button and the
		// shrunken map button.
		if (pointFragment.isVisible()) {
			showRouteButton();
			shrinkMapButton();
		}
		if (reviewsFragment.isVisible()) {
			reviewsFragment.hideReviewsPanel();
		}
		setTitle(getString(R.string.map_header));
		optionsMenu.setGroupVisible(0, true);
		optionsMenu.setGroupVisible(1, false);
	}
	
	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public void showRoute() {
		// The route target comes from the point panel; the map button shrinks and the clear-routes
		// button appears afterwards.
		mapFragment.routeTo(pointFragment);
		shrinkMapButton();
		showClearRoutesButton();
	}

	public void clearRoutes() {
		mapFragment.clearRoutes(true);
		hideClearRoutesButton();
	}

	@Override
	public void setSpotType(int i) {
		if (myReviewFragment == null) {
			initMyReviewFragment();
		}
		myReviewFragment.setSpotType(i);
	}

	public void showPoints(){
		hideClearRoutesButton();
		// Relies on pointFragment already existing, which setSelectedPoint guarantees.
		pointFragment.showPointPanel();
	}
	
	public void hidePoints(){
		hideClearRoutesButton();
		pointFragment.hidePointPanel();
	}

	/**
	 * переход к месту из intent после загрузки карты
	 */
	@Override
	public void onMapLoaded() {
		// goto_location, a JSON point, takes precedence over the goto_mylocation flag; malformed
		// JSON is printed and the map stays where it is.
		String gotoLocation = getIntent().getStringExtra("goto_location");
		if (gotoLocation != null) {
			try {
				mapFragment.setSpot(new MapPoint(new JSONObject(gotoLocation)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (getIntent().getBooleanExtra("goto_mylocation", false)) {
			mapFragment.moveToCurrentLocation();
		}
	}
	
	public void shrinkMapButton(){
		if(showMapButton != null){
			showMapButton.shrink();
		}
	}
	public void expandMapButton(){
		if(showMapButton != null){
			showMapButton.expand();
		}
	}
	public void hideMapButton(){
		if(showMapButton != null){
			showMapButton.expand();
			showMapButton.setVisibility(View.GONE);
		}
	}
	
	public void showRouteButton(){
		if(routeButton != null){
			// Showing the route button also hides the clear-routes button, so only the route
			// button is visible after this call.
			routeButton.setVisibility(View.VISIBLE);
			routeButton.show();
		}
		if(clearRoutesButton != null){
			clearRoutesButton.setVisibility(View.GONE);
		}
	}
	
	public void showClearRoutesButton(){
		if(clearRoutesButton != null){
			clearRoutesButton.setVisibility(View.VISIBLE);
			clearRoutesButton.show();
		}
	}
	
	public void hideRouteButton(){
		if(routeButton != null){
			routeButton.expand();
			routeButton.setVisibility(View.GONE);
		}
	}
	
	public void hideClearRoutesButton(){
		if(clearRoutesButton != null){
			clearRoutesButton.expand();
			clearRoutesButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Проверить доступность гугл плей
	 */
	public boolean checkPlayServices(Activity activity) {
		boolean available = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		Logger.logDebug("gplay services:"+resultCode);
		// Any code other than SUCCESS returns false. For recoverable codes an error dialog is
		// shown with this activity as cancel listener, so cancelling it finishes the activity
		// through onCancel.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 0, this).show();
			}
		} else {
			available = true;
		}
		return available;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	
	private void handlePendingIntent(){
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// direct is only passed on to showNoActivityToast.
			boolean direct =  extras.getBoolean("act_pend_ad1");
			String utm_term =  extras.getString("act_pend_id");
			// Only a non-empty act_pend_id counts as a notification launch. Example: id "n1" with
			// link "page" logs "urg.n1" and "open_page"; a null link logs "open_null" and opens
			// nothing.
			if (utm_term != null && !utm_term.isEmpty()) 
			{
				String utm_content =  extras.getString("act_pend_link");
				
				if(AppState.isDebugMode){
					Toast.makeText(this, "DEBUG: handle notification click:\nname = "+utm_term+" link = "+utm_content, Toast.LENGTH_SHORT).show();
				}
				handledPendingIntent = true;

				StatsTracker.logEvent("urg."+utm_term, "open_"+utm_content, DeviceInfo.get());
				
				if(utm_content != null && !utm_content.isEmpty())
				{
					if(utm_content.contains("activity://")){
						utm_content = utm_content.replace("activity://", "");
						showNoActivityToast(utm_content, direct);
					}else{
						//start activity
						Uri uri = Uri.parse(utm_content);
						try{
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}catch(ActivityNotFoundException e){
							if(AppState.isDebugMode){
								Toast.makeText(this,"DEBUG: Activity not found", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		}
	}
	
	
	private void showNoActivityToast(String utm_content, boolean direct) {
		// Shows a toast only in debug mode.
		if(AppState.isDebugMode){
			Toast.makeText(this,"No activity for this action", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Searches with the view's current text and returns true, so SearchView skips its default
		// submit action.
		mapFragment.searchAddress(searchView.getQuery().toString());
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to SearchView's default handling.
		return false;
	}
}
