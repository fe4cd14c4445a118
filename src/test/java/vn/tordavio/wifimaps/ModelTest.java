/*
 * Exercises the model classes directly, with no screens involved. It round-trips MapPoint and
 * Review through JSON and Bundles and compares each result with the exact input text. It checks
 * the ban rule of Review against a user id stored in shared preferences, and how removing files
 * and rebinding uploaded keys change the pending and requested image lists. It also checks that
 * SquareData drops unusable points and equals a copy built from the same JSON.
 */
package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.tordavio.wifimaps.attachment.AttachmentList;
import vn.tordavio.wifimaps.attachment.ImageAttachment;
import vn.tordavio.wifimaps.map.SquareData;
import vn.tordavio.wifimaps.review.MapPoint;
import vn.tordavio.wifimaps.review.Review;
import vn.tordavio.wifimaps.review.ReviewBundleCodec;

/** The model's rules: points and reviews through JSON and Bundles, and the review rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    /**
     * The round-trip tests compare toJson() output with this exact string, so key order and every
     * value must match what Review writes. There are two image files, f1 and out_2, and an avatar,
     * av1.
     */
    static final String REVIEW = "{\"point\":{\"id\":\"hn01\",\"kind\":0},"
            + "\"profile\":{\"name\":\"Good for work\",\"type\":1,\"code\":4,\"subcode\":2},"
            + "\"text\":\"Fast\",\"sign\":\"Ann\",\"status\":3,\"ts\":1700000000000,\"author\":101,"
            + "\"avatar\":{\"type\":\"image\",\"key\":\"av1\",\"size\":\"l\"},"
            + "\"files\":[{\"type\":\"image\",\"key\":\"f1\",\"size\":\"l\"},{\"type\":\"image\",\"key\":\"out_2\",\"size\":\"l\"}]}";

    static Review review(String json) throws Exception {
        return new Review(new JSONObject(json));
    }

    /** The storage keys of the images that a review shows, in order. */
    static List<String> keys(AttachmentList files) {
        List<String> keys = new ArrayList<String>();
        // Each key is printed with its size suffix, so a file keyed f1 of size s appears as
        // "f1-s".
        for (ImageAttachment file : (Iterable<ImageAttachment>) files) {
            keys.add(file.getStorageKey());
        }
        return keys;
    }

    @Test
    public void pointSurvivesJsonAndBundle() throws Exception {
        String json = "{\"key\":\"hn01\",\"type\":0,\"lat\":21.0288,\"lng\":105.8525,\"level\":2,\"count\":1,"
                + "\"kind\":1,\"profile\":{\"name\":\"Lakeside Cafe\",\"type\":1,\"code\":5,\"subcode\":0},"
                + "\"review\":" + REVIEW + "}";
        MapPoint point = new MapPoint(new MapPoint(new JSONObject(json)).toBundle());
        // The JSON goes to a MapPoint, then to a Bundle, then to a new MapPoint, then back to
        // JSON. The result must equal the input text exactly, including the nested review.
        assertEquals(json, point.toJson().toString());
    }

    @Test
    public void reviewSurvivesBundleAndJsonWithItsImages() throws Exception {
        Review fromJson = review(REVIEW);
        assertEquals(REVIEW, fromJson.toJson().toString());
        Review fromBundle = (Review) ReviewBundleCodec.fromBundle(fromJson.toBundle());
        assertEquals(REVIEW, fromBundle.toJson().toString());
        for (Review review : new Review[]{fromJson, fromBundle}) {
            // Both copies request the files in order and then the avatar, each with size s
            // although the JSON stores l: f1, out_2, then av1.
            assertEquals("[f1-s, out_2-s, av1-s]", keys(review.getFilesToRequest()).toString());
        }
    }

    @Test
    public void bannedReviews() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The current user id is 7. The cases below show that a missing author is banned, status 2
        // is banned only for another author, a file key " Ban" bans, five files including an empty
        // key do not, and whitespace-only text bans even the user's own review.
        app.getSharedPreferences("ixmeno_simple_data_common", 0).edit().putLong("nUid", 7).commit();
        assertTrue(review("{\"text\":\"x\"}").isBanned(app));
        assertTrue(review("{\"text\":\"x\",\"status\":2,\"author\":8}").isBanned(app));
        assertFalse(review("{\"text\":\"x\",\"status\":2,\"author\":7}").isBanned(app));
        assertTrue(review("{\"files\":[{\"key\":\" Ban\"}],\"author\":8}").isBanned(app));
        assertFalse(review("{\"author\":8,\"files\":[{\"key\":\"\"},{\"key\":\"a\"},{\"key\":\"b\"},{\"key\":\"c\"},{\"key\":\"d\"}]}").isBanned(app));
        assertTrue(review("{\"text\":\" \",\"author\":7}").isBanned(app));
    }

    @Test
    public void removedFilesShiftAndUploadedKeysReplacePendingOnes() throws Exception {
        Review review = review("{\"author\":7,\"avatar\":{\"key\":\"out_v\"},"
                + "\"files\":[{\"key\":\"out_a\"},{\"key\":\"k\"},{\"key\":\"out_c\"}]}");
        // Removing index 0 drops out_a, so k and out_c shift down. Only the out_ keys are pending,
        // the file out_c and then the avatar out_v, both at size l.
        review.removeFile(0);
        assertEquals("[out_c-l, out_v-l]", keys(review.getPendingFiles()).toString());
        // Each rebind swaps a pending key for its uploaded key. Once both are swapped nothing is
        // pending, and the request list reads k, p9, p10 in the same order as before.
        review.rebindFiles("out_c", "p9");
        review.rebindFiles("out_v", "p10");
        assertEquals(0, review.getPendingFiles().size());
        assertEquals("[k-s, p9-s, p10-s]", keys(review.getFilesToRequest()).toString());
    }

    @Test
    public void squareSkipsABadPointAndEqualsItsCopy() throws Exception {
        // Of four points, the one without a key and the one with type 9 are skipped, which leaves
        // a and c. The TreeSet sorts the keys so the printed string is stable.
        String json = "{\"square\":\"15:1:2\",\"points\":["
                + "{\"key\":\"a\",\"lat\":1,\"lng\":2},{\"lat\":1,\"lng\":2},{\"key\":\"b\",\"type\":9,\"lat\":1,\"lng\":2},"
                + "{\"key\":\"c\",\"lat\":1,\"lng\":2}]}";
        SquareData square = new SquareData(new JSONObject(json));
        assertEquals("[a, c]", new TreeSet<String>(square.pointKeys).toString());
        assertEquals(square, new SquareData(new JSONObject(json)));
    }
}
