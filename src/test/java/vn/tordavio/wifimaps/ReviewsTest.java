/*
 * Drives the reviews panel against StandInServers. The first test sends two reviews that must stay
 * hidden, one with no uid and one banned, then opens hn01's panel. It checks that only the two
 * seed reviews are listed, newest first, and that a row's thumbnail and initials avatar load and
 * that the thumbnail opens a photo dialog. The photo dialog must load its photo again after the
 * activity is recreated. Another test calls PhotoUtils.ensureAvatar directly on a sign with extra
 * spaces.
 */
package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmeno.lib.core.net.ServerConnection;
import com.ixmeno.lib.core.net.ServerType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vn.tordavio.wifimaps.map.PhotoDiskCache;
import vn.tordavio.wifimaps.map.PhotoUtils;
import vn.tordavio.wifimaps.review.Review;

/** The reviews panel of a point, from the app's start against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {
    /** The seed reviews of hn01 are listed, newest first, with the photo's thumbnail, which opens full size; banned ones are not. */
    @Test
    public void reviewsPanelListsReviewsAndShowsPhoto() throws Exception {
        ActivityController<StartActivity> controller = Host.launch(new Intent(Intent.ACTION_MAIN));
        final StartActivity activity = controller.get();
        // A review sent without a user id (author 0), and one of another author banned by the moderators (RS_BAN).
        addReview(null, 0, "Sent by nobody");
        // Author 77 is not the user, so status 2 hides this review.
        addReview(77L, 2, "Banned words");
        Host.select(activity, "hn01");
        activity.findViewById(R.id.btn_reviews).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.lv_reviews);
        // The wait ends only when the list holds exactly two rows, the progress bar is gone and
        // both signs are filled in, so the two added reviews were filtered out.
        assertTrue(Host.waitFor(() -> list.isShown() && list.getAdapter().getCount() == 2
                && activity.findViewById(R.id.pb_reviews).getVisibility() == View.GONE
                && text(list, 0, R.id.tv_rev_sign).length() > 0 && text(list, 1, R.id.tv_rev_sign).length() > 0, 20000));
        String shown = "";
        for (int i = 0; i < 2; i++) {
            shown += text(list, i, R.id.tv_rev_text) + "|" + text(list, i, R.id.tv_rev_sign) + "|";
        }
        // Lan Pham's review must come before Minh Tran's. Each sign is followed by ", " and
        // further text that the pattern leaves open.
        assertTrue(shown, shown.matches("Crowded at noon, but the signal holds\\.\\|Lan Pham, .*\\|"
                + "Fast Wi-Fi, the password is on the menu\\.\\|Minh Tran, .*"));

        // Row 1 is built directly from the adapter; the thumbnail and avatar checks below use this
        // view.
        View photoRow = list.getAdapter().getView(1, null, list);
        final ImageView thumb = (ImageView) photoRow.findViewById(R.id.im_rev_1);
        // Without an avatar, the author's initials are drawn (108 px) in place of the clock.
        final ImageView avatar = (ImageView) photoRow.findViewById(R.id.im_rev_sign);
        // The thumbnail counts as loaded once its bitmap is 160 wide, the seed photo's width,
        // rather than a narrower placeholder.
        assertTrue(Host.waitFor(() -> width(thumb) == 160 && width(avatar) == 108, 20000));
        // The disk cache holds the photo under its key with the "-s" size suffix, at the same 160
        // width.
        assertEquals(160, PhotoDiskCache.load("seed_photo_01-s").getWidth());
        thumb.performClick();
        assertTrue(Host.waitFor(() -> photoShown(activity), 20000));
        // A rotation re-creates the dialog, which loads its photo again.
        final StartActivity rotated = controller.recreate().get();
        assertTrue(Host.waitFor(() -> photoShown(rotated), 20000));
    }

    /** Whether the screen's photo dialog shows the seed photo. */
    private static boolean photoShown(StartActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("image");
        // The dialog may exist before its view or photo does, so each step is checked before the
        // width.
        return dialog != null && dialog.getView() != null
                && width((ImageView) dialog.getView().findViewById(R.id.im_image)) == 160;
    }

    /** A sign that begins with a space or holds two in a row still gets its initials avatar. */
    @Test
    public void avatarInitialsSkipExtraSpaces() throws Exception {
        // The sign has a leading space and a double space between the two words.
        Review review = new Review(new JSONObject("{\"sign\":\" Lan  Pham\"}"));
        assertTrue(PhotoUtils.ensureAvatar(RuntimeEnvironment.getApplication(), review));
        assertEquals(108, review.getAvatar().getBitmap().getWidth());
    }

    /** The width of the bitmap that the view shows (the seed photo's is 160, the placeholders' less), or 0. */
    private static int width(ImageView view) {
        // Placeholders that are not BitmapDrawables count as width 0, so a wait on the width does
        // not end until a bitmap arrives.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /**
     * Builds a fresh row view on each call by passing no view to reuse, so the text reflects the
     * adapter's current data.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Sends a "wifi reviews add" message straight to the Wi-Fi server for hn01. putOpt leaves
     * "uid" out when it is null, and ts 1000 makes the review older than the seed ones. The reply
     * must contain "\"ok\":true".
     */
    private static void addReview(Long uid, int status, String text) throws Exception {
        JSONObject review = new JSONObject().put("point", new JSONObject().put("id", "hn01").put("kind", 1))
                .put("profile", new JSONObject().put("name", text).put("type", 1).put("code", 5))
                .put("text", text).put("sign", "X").put("status", status).put("ts", 1000);
        JSONObject request = new JSONObject().putOpt("uid", uid).put("messages",
                new JSONArray().put(new JSONObject().put("a", "wifi reviews add").put("review", review)));
        assertTrue(ServerConnection.sendRequest(ServerType.SRV_WIFI, request).contains("\"ok\":true"));
    }
}
