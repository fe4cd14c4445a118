/*
 * Drives the review form end to end against StandInServers. Each test first waits for the
 * AppTracker user id, selects a seed spot, waits until the form shows that spot with its send
 * button live, fills it in and sends. It then finds the user's review among the server's reviews
 * for that point by matching the author to the uid. The id must be known before sending, because a
 * review by author 0 counts as banned. The second test instead blocks posted work with a latch to
 * check a spot type chosen before the review loads.
 */
package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixmeno.lib.core.tracking.AppTracker;
import com.ixmeno.server.StandInServers;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import vn.tordavio.wifimaps.database.MyReviewCache;
import vn.tordavio.wifimaps.ui.MyReviewActivity;

/** My review of a spot, from the app's start against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class MyReviewTest {
    /** Rating, spot type, texts and a photo reach the server and the local cache; the reviews panel then shows the review. */
    @Test
    public void reviewWithPhotoIsSentAndShown() throws Exception {
        final StartActivity activity = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        // The uid is read before sending because sent() matches the stored review's author against
        // it.
        final long uid = waitForUid();
        Host.select(activity, "hn17");
        activity.findViewById(R.id.btn_my_review).performClick();
        final View form = openedForm(activity, "hn17");
        RatingBar bar = (RatingBar) form.findViewById(R.id.rb_rev);
        // A down and an up event at 70% of the bar's width set the rating by touch. Only a
        // positive rating is asserted, because the exact value depends on the bar's star count.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() * 0.7f, bar.getHeight() / 2f, 0));
        }
        assertTrue(bar.getRating() > 0);
        form.findViewById(R.id.btn_rev_spottype).performClick();
        // The spot type list is a dialog found by the tag "spottypes". Its rows carry Integer
        // tags, and the row tagged 3 is clicked before OK.
        assertTrue(Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("spottypes") != null, 15000));
        View types = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("spottypes")).getView();
        ViewGroup list = (ViewGroup) types.findViewById(R.id.lv_types);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Integer.valueOf(3).equals compares by value and is simply false for rows with a null
            // or non-Integer tag.
            if (Integer.valueOf(3).equals(list.getChildAt(i).getTag())) {
                list.getChildAt(i).performClick();
            }
        }
        types.findViewById(R.id.btn_ok).performClick();
        assertEquals("Hotel", ((Button) form.findViewById(R.id.btn_rev_spottype)).getText().toString());
        // The dialog is opened again and cancelled; the profile check below still expects type 3,
        // so cancelling must leave the chosen type unchanged.
        form.findViewById(R.id.btn_rev_spottype).performClick();
        assertTrue(Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("spottypes") != null, 15000));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("spottypes")).getDialog().cancel();
        assertTrue(Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("spottypes") == null, 5000));
        write(form, "Quiet rooms", "Good signal upstairs.", "Hoa");
        addPhoto(activity, form);
        form.findViewById(R.id.btn_send).performClick();

        final StandInServers server = StandInServers.start();
        // The server copy alone is not enough: the send button must also have stopped showing
        // before the checks go on.
        assertTrue(Host.waitFor(() -> sent(server, "hn17", uid) != null && !form.findViewById(R.id.btn_send).isShown(), 20000));
        JSONObject review = sent(server, "hn17", uid);
        JSONObject profile = review.getJSONObject("profile");
        // The code is the rating truncated to an int, the type is 3 and the name is the title; a
        // rating of 3.5, for example, gives "3 3 Quiet rooms|Good signal upstairs.|Hoa".
        assertEquals((int) bar.getRating() + " 3 Quiet rooms|Good signal upstairs.|Hoa", profile.getInt("code") + " "
                + profile.getInt("type") + " " + profile.getString("name") + "|" + review.getString("text") + "|" + review.getString("sign"));
        // The first file key of the sent review names the uploaded bytes. These decode to 200x150,
        // the size of the bitmap addPhoto supplied.
        byte[] file = server.getUploadedFile(review.getJSONArray("files").getJSONObject(0).getString("key"));
        Bitmap uploaded = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals("200x150", uploaded.getWidth() + "x" + uploaded.getHeight());
        assertEquals("Good signal upstairs.", MyReviewCache.getInstance(activity).loadReview("hn17").getText());

        final ListView reviews = (ListView) activity.findViewById(R.id.lv_reviews);
        // Rows are read only while the panel is shown, and the wait ends as soon as any row's text
        // is the review just sent.
        assertTrue(Host.waitFor(() -> {
            for (int i = 0; reviews.isShown() && i < reviews.getAdapter().getCount(); i++) {
                if ("Good signal upstairs.".equals(ReviewsTest.text(reviews, i, R.id.tv_rev_text))) {
                    return true;
                }
            }
            return false;
        }, 20000));
    }

    /** A spot type chosen before the form or its review has loaded (its loader busy) goes into the review that loads. */
    @Test
    public void spotTypeChosenBeforeTheReviewLoadsIsKept() throws Exception {
        final StartActivity activity = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        // Two posted tasks block on this latch. setSpotType is called both before and after the
        // spot is selected, while they block, and countDown then releases them.
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 2; i++) {
            activity.post(() -> await(busy));
        }
        activity.setSpotType(3);
        Host.select(activity, "hn17");
        activity.setSpotType(3);
        busy.countDown();
        activity.findViewById(R.id.btn_my_review).performClick();
        View form = openedForm(activity, "hn17");
        // The type chosen while the tasks blocked shows on the opened form as "Hotel".
        assertEquals("Hotel", ((Button) form.findViewById(R.id.btn_rev_spottype)).getText().toString());
    }

    /**
     * Restores the interrupt flag when the wait is interrupted rather than dropping it.
     */
    static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** In MyReviewActivity, a photo added and deleted again is not sent, and the screen closes after sending. */
    @Test
    public void deletedPhotoIsNotSentFromMyReviewActivity() throws Exception {
        StartActivity start = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        final long uid = waitForUid();
        Host.select(start, "hn19");
        // MyReviewActivity is started with the point that StartActivity has selected, passed as a
        // Bundle under the extra "point".
        final MyReviewActivity activity = Robolectric.buildActivity(MyReviewActivity.class,
                new Intent().putExtra("point", start.getPoint().toBundle())).setup().get();
        View form = openedForm(activity, "hn19");
        write(form, "No photo", "Changed my mind.", "Hoa");
        addPhoto(activity, form);
        // Deleting slot 0 must bring its add button back, which shows the photo has left the form.
        form.findViewById(R.id.im_del_0).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.im_add_0).getVisibility());
        form.findViewById(R.id.btn_send).performClick();

        final StandInServers server = StandInServers.start();
        // The server copy must exist and the activity must be finishing, because this screen
        // closes after sending.
        assertTrue(Host.waitFor(() -> sent(server, "hn19", uid) != null && activity.isFinishing(), 20000));
        assertEquals("Changed my mind.", sent(server, "hn19", uid).getString("text"));
        // The review carries no "files" key at all, not just an empty array.
        assertFalse(sent(server, "hn19", uid).has("files"));
    }

    /** A review by author 0 counts as banned: the user id that the library asks for must have come. */
    private static long waitForUid() throws Exception {
        // AppTracker.getUid() stays at 0 or below until the id has arrived.
        assertTrue(Host.waitFor(() -> AppTracker.getUid() > 0, 15000));
        return AppTracker.getUid();
    }

    /** The form once it shows the spot's review and its loader has attached the listeners (send's last). */
    private static View openedForm(FragmentActivity activity, String key) throws Exception {
        final View form = activity.findViewById(R.id.my_review_panel);
        // The form counts as opened only when the send button exists, is shown and has a click
        // listener, and tv_ssid shows the expected spot key.
        assertTrue(Host.waitFor(() -> form.findViewById(R.id.btn_send) != null && form.findViewById(R.id.btn_send).isShown()
                && form.findViewById(R.id.btn_send).hasOnClickListeners()
                && key.equals(((TextView) form.findViewById(R.id.tv_ssid)).getText().toString()), 20000));
        return form;
    }

    private static void write(View form, String title, String text, String sign) {
        ((EditText) form.findViewById(R.id.ed_title)).setText(title);
        ((EditText) form.findViewById(R.id.ed_summary)).setText(text);
        ((EditText) form.findViewById(R.id.ed_sign)).setText(sign);
    }

    /** Taps the first add button and answers the image pick (request 301) with a 200x150 bitmap. */
    private static void addPhoto(Activity activity, final View form) throws Exception {
        // The add click must start an ACTION_GET_CONTENT request. The test answers it with
        // RESULT_OK and the bitmap in the "data" extra, then waits for slot 0's delete button to
        // appear.
        form.findViewById(R.id.im_add_0).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent("inline-data").putExtra("data", photo));
        assertTrue(Host.waitFor(() -> form.findViewById(R.id.im_del_0).getVisibility() == View.VISIBLE, 15000));
    }

    /** The user's review of the point that the server holds, or null. */
    private static JSONObject sent(StandInServers server, String pointId, long uid) {
        // The first review whose author equals uid is returned; optLong gives 0 for a review
        // without an author, so such a review never matches a positive uid.
        for (JSONObject review : server.getReviews(pointId)) {
            if (review.optLong("author") == uid) {
                return review;
            }
        }
        return null;
    }
}
