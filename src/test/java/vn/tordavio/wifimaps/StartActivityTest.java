/*
 * Drives StartActivity through Robolectric's ActivityController and checks it at each lifecycle
 * step: back unwinds panels one layer at a time, selection, panels, squares and camera survive
 * recreation, launch extras and pending links act, posting keeps working after onStop, and missing
 * Play Services shows a dialog. Most checks poll with Host.waitFor, because the activity's work
 * lands after the call that triggers it has returned. Tests that flip static switches restore them
 * in finally blocks, since those fields outlive a single test: AppState.isDebugMode and the stub's
 * Play Services availability.
 */
package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.tordavio.wifimaps.map.AppState;
import vn.tordavio.wifimaps.review.MapPoint;

/** The map screen's lifecycle jobs, run from the app's start against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Back closes the reviews panel, the review form, the selection, then leaves the app. */
    @Test
    public void backClosesPanelsInOrderThenExits() throws Exception {
        final StartActivity activity = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        // The selection is the bottom layer; each back press below must take away only the top
        // one.
        Host.select(activity, "hn01");

        activity.findViewById(R.id.btn_reviews).performClick();
        assertTrue(Host.waitFor(() -> panel(activity, R.id.rev_panel).isVisible(), 5000));
        // Back here must close the reviews panel alone and leave the selection for the next step.
        activity.onBackPressed();
        assertTrue(Host.waitFor(() -> !panel(activity, R.id.rev_panel).isVisible(), 5000));

        activity.findViewById(R.id.btn_my_review).performClick();
        assertTrue(Host.waitFor(() -> panel(activity, R.id.my_review_panel).isVisible(), 5000));
        activity.onBackPressed();
        assertTrue(Host.waitFor(() -> !panel(activity, R.id.my_review_panel).isVisible(), 5000));
        // Closing the review form must leave the point panel up, which shows back unwinds exactly
        // one layer.
        assertTrue(panel(activity, R.id.point_panel).isVisible());

        activity.onBackPressed();
        assertTrue(Host.waitFor(() -> !panel(activity, R.id.point_panel).isVisible(), 5000));
        // With the selection gone getPoint gives null, yet the activity is not finishing: this
        // back press was used up by the selection, not by leaving.
        assertNull(activity.getPoint());
        assertFalse(activity.isFinishing());

        // Only with nothing left to close does back finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Recreation keeps the selected point, the hidden reviews panel, the squares' state and the camera. */
    @Test
    public void recreationKeepsSelectionPanelsSquaresAndCamera() throws Exception {
        ActivityController<StartActivity> controller = Host.launch(new Intent(Intent.ACTION_MAIN));
        final StartActivity first = controller.get();
        Host.select(first, "hn01");
        // Set on the first instance, so that the check after recreation sees a value that was
        // carried over.
        first.mapFragment.setPointMode(2);
        // The stub applies the move at once, and zoom 17 lies inside its 2..21 clamp, so it is
        // kept unchanged.
        Host.map(first).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(21.03, 105.85), 17));

        // recreate() tears down the first instance and builds a second from its saved state, which
        // get() returns.
        final StartActivity second = controller.recreate().get();
        // Waits up to 10 s until the restored fragment reports a point mode other than -1 and the
        // point panel is back.
        assertTrue(Host.waitFor(() -> second.mapFragment.getPointMode() != -1
                && panel(second, R.id.point_panel).isVisible(), 10000));
        assertEquals("hn01", second.getPoint().getKey());
        // isHidden rather than !isVisible: the reviews panel must come back added but hidden; if
        // it were not restored, panel() would give null and this line would throw.
        assertTrue(panel(second, R.id.rev_panel).isHidden());
        assertEquals(2, second.mapFragment.getPointMode());
        CameraPosition camera = Host.map(second).getCameraPosition();
        assertEquals(17, camera.zoom, 0);
        assertEquals(21.03, camera.target.latitude, 1e-6);
        // Saving into a fresh Bundle shows the fragment nests the map's state under geo_man_state;
        // getInt gives 0 for a value stored under another type, so map_zoom must hold the int 17.
        Bundle state = new Bundle();
        second.mapFragment.onSaveInstanceState(state);
        assertEquals(17, state.getBundle("geo_man_state").getInt("map_zoom"));
    }

    /** The goto_location and goto_mylocation extras act once the map has loaded; a pending link opens. */
    @Test
    public void launchExtrasActOnceTheMapHasLoaded() throws Exception {
        // MapPoint parses this JSON here, and toJson turns it back into the text that the extra
        // carries.
        MapPoint spot = new MapPoint(new JSONObject(
                "{\"key\":\"hn09\",\"type\":0,\"lat\":21.0395,\"lng\":105.848,\"level\":1,\"count\":1,\"kind\":1}"));
        // The extra carries only text, so the fragment's spot is a new object, and the check below
        // relies on MapPoint.equals comparing values.
        ActivityController<StartActivity> controller = Host.launch(new Intent().putExtra("goto_location", spot.toJson().toString()));
        final StartActivity located = controller.get();
        // Polled, because the stub GoogleMap posts map-loaded callbacks to the main looper only
        // after the view's first layout.
        assertTrue(Host.waitFor(() -> spot.equals(mapSpot(located)), 5000));

        controller = Host.launch(new Intent().putExtra("goto_mylocation", true));
        final GoogleMap map = Host.map(controller.get());
        // An exact float compare works because the stub keeps a requested zoom unchanged when it
        // lies within 2..21.
        assertTrue(Host.waitFor(() -> map.getCameraPosition().zoom == 20, 5000));
        assertEquals(Host.LAT, map.getCameraPosition().target.latitude, 1e-6);

        // Built without Host.launch; setup() runs the lifecycle through resume, and by then the
        // pending link must have started a VIEW activity.
        controller = Robolectric.buildActivity(StartActivity.class, new Intent()
                .putExtra("act_pend_id", "42").putExtra("act_pend_link", "http://example.com/offer")).setup();
        // getNextStartedActivity removes the intent it returns, so a second call would see the
        // next one.
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com/offer"), view.getData());
        controller.pause().stop().destroy();
    }

    /** An activity:// link opens nothing and toasts only in debug mode. */
    @Test
    public void activityLinkToastsOnlyInDebugMode() throws Exception {
        Host.start();
        // The same intent serves both runs, so only the debug flag differs between them.
        Intent intent = new Intent().putExtra("act_pend_id", "42").putExtra("act_pend_link", "activity://offers");
        ActivityController<StartActivity> normal = Robolectric.buildActivity(StartActivity.class, intent).setup();
        assertNull(shadowOf(normal.get()).getNextStartedActivity());
        // No toast of any kind may appear in normal mode, not just the debug message.
        assertEquals(0, ShadowToast.shownToastCount());
        normal.pause().stop().destroy();
        // Set before setup so that the link handling sees it, and restored in finally because the
        // static field would otherwise stay true for later tests.
        AppState.isDebugMode = true;
        try {
            ActivityController<StartActivity> debug = Robolectric.buildActivity(StartActivity.class, intent).setup();
            assertNull(shadowOf(debug.get()).getNextStartedActivity());
            assertTrue(ShadowToast.showedToast("No activity for this action"));
            debug.pause().stop().destroy();
        } finally {
            AppState.isDebugMode = false;
        }
    }

    /** A task posted after onStop, while one posted before still runs, runs on a new executor. */
    @Test
    public void taskPostedAfterStopRuns() throws Exception {
        Host.start();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        CountDownLatch running = new CountDownLatch(1), ran = new CountDownLatch(1);
        // This task waits on running, which is released only at the end, so it is still busy when
        // the next task is posted after stop; if that task queued behind it, ran would not count
        // down within 5 s.
        controller.get().post(() -> MyReviewTest.await(running));
        controller.pause().stop();
        controller.get().post(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Releases the first task so that it can end before destroy.
        running.countDown();
        controller.destroy();
    }

    /** Without Play Services the error dialog shows over hidden content, and cancelling it finishes. */
    @Test
    public void missingPlayServicesShowsDialogAndCancelFinishes() throws Exception {
        Host.start();
        // Set before setup because the availability check runs while the activity starts; the
        // value is static in the stub, hence the reset in finally.
        GooglePlayServicesUtil.setAvailabilityForTest(ConnectionResult.SERVICE_MISSING);
        try {
            ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
            final StartActivity activity = controller.get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // While the dialog is up, the content container is made invisible rather than removed.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.fl_allviewscontainer).getVisibility());
            assertFalse(activity.isFinishing());
            // cancel() fires the OnCancelListener passed to getErrorDialog, and the test expects
            // that listener to finish the activity.
            dialog.cancel();
            assertTrue(Host.waitFor(() -> activity.isFinishing(), 5000));
            controller.pause().stop().destroy();
        } finally {
            GooglePlayServicesUtil.setAvailabilityForTest(ConnectionResult.SUCCESS);
        }
    }

    /**
     * Null when no fragment with that id is in the manager.
     */
    private static Fragment panel(StartActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    /** The spot that MapFragment routes to; nothing else reads it. */
    private static MapPoint mapSpot(StartActivity activity) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so spot must be declared there
        // and not in a superclass; setAccessible allows reading it even when it is private.
        Field spot = activity.mapFragment.getClass().getDeclaredField("spot");
        spot.setAccessible(true);
        return (MapPoint) spot.get(activity.mapFragment);
    }
}
