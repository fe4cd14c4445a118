package vn.tordavio.wifimaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ixmeno.ads.view.BannerView;
import com.ixmeno.lib.adv.AdManager;
import com.ixmeno.lib.adv.AdMode;
import com.ixmeno.lib.adv.AdsHelper;
import com.ixmeno.lib.adv.AdsHelperListener;
import com.ixmeno.lib.adv.AdvancedAdActivity;
import com.ixmeno.server.StandInServers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.tordavio.wifimaps.map.AppState;

/** The banner and the start and finish interstitials, through the house-ad path. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Every placement a test may switch on; placementsOff goes through this list, so a placement
     * missing here would stay on for the next test.
     */
    private static final String[] PLACEMENTS = {"onlineIntStart", "offlineIntStart", "onlineIntOther",
            "onlineIntFinish", "offlineIntFinish"};

    /** Turns the placements off again, for the next test's screens. */
    @After
    public void placementsOff() throws Exception {
        StandInServers servers = StandInServers.start();
        for (String name : PLACEMENTS) {
            servers.setPlacement(name, false);
        }
    }

    /** Start ad once loaded, banner shown, then back shows the finish ad and its close exits. */
    @Test
    public void startAdBannerAndFinishAd() throws Exception {
        final StartActivity activity = launch("onlineIntStart", "onlineIntFinish");
        // Waits both for the banner in the decor view and for a queued started intent, which is
        // the start interstitial; 20 seconds leave time for the ads to load.
        assertTrue(Host.waitFor(() -> banner(activity.getWindow().getDecorView()) != null
                && shadowOf(activity).peekNextStartedActivity() != null, 20000));
        assertEquals(View.VISIBLE, banner(activity.getWindow().getDecorView()).getVisibility());

        // Closing the start ad must not end the app; idling the looper first lets any finish that
        // was posted happen before the check.
        closeAd(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // With the finish placement on, back starts the finish ad instead of finishing, and only
        // that ad's close ends the activity.
        activity.onBackPressed();
        Intent finishAd = shadowOf(activity).getNextStartedActivity();
        assertNotNull(finishAd);
        assertFalse(activity.isFinishing());
        closeAd(finishAd);
        assertTrue(Host.waitFor(activity::isFinishing, 5000));
        // The exit is also recorded as bIsExit in the shared preferences file read here.
        assertTrue(activity.getSharedPreferences("ixmeno_simple_data_common", Context.MODE_PRIVATE)
                .getBoolean("bIsExit", false));
    }

    /** A rated user gets no banner and no interstitial, and back exits at once. */
    @Test
    public void ratedUserSeesNoAds() throws Exception {
        // AppState.isRated is static, so the finally block resets it for the tests that follow.
        AppState.isRated = true;
        try {
            final StartActivity activity = launch("onlineIntStart", "onlineIntFinish");
            final boolean[] adsLoaded = {false};
            // runWhenLoaded marks the point after which ads would have been placed, so the missing
            // banner is checked only after loading, not too early.
            AdManager.getInstance(activity).runWhenLoaded(() -> adsLoaded[0] = true);
            assertTrue(Host.waitFor(() -> adsLoaded[0], 20000));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(banner(activity.getWindow().getDecorView()));
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            AppState.isRated = false;
        }
    }

    /** Offline the banner stays hidden, back shows the offline finish ad, and a click on it counts as its close. */
    @Test
    public void offlineFinishAdClosesOnClick() throws Exception {
        // A null active network makes the app see itself offline, which selects the offline
        // placement.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final StartActivity activity = launch("offlineIntFinish");
        // The banner view is still added while offline; the wait finds it, and the check after it
        // expects it GONE.
        assertTrue(Host.waitFor(() -> banner(activity.getWindow().getDecorView()) != null, 20000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner(activity.getWindow().getDecorView()).getVisibility());
        activity.onBackPressed();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvancedAdActivity.class.getName(), intent.getComponent().getClassName());
        // The ad activity is built from the started intent, and its image is clicked rather than
        // its close button.
        Robolectric.buildActivity(AdvancedAdActivity.class, intent).setup().get()
                .findViewById(R.id.iv_ad).performClick();
        assertTrue(Host.waitFor(activity::isFinishing, 5000));
    }

    /** A house ad that follows a loaded Google ad reports that the online mode was left. */
    @Test
    public void houseAdAfterGoogleAdLeavesOnlineMode() throws Exception {
        // This test needs no screen: Host.start only clears the statics and gives back the
        // servers, and AdsHelper is used on its own.
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        final boolean[] adsLoaded = {false};
        AdManager.getInstance(app).runWhenLoaded(() -> adsLoaded[0] = true);
        assertTrue(Host.waitFor(() -> adsLoaded[0], 20000));
        final List<String> calls = new ArrayList<>();
        AdsHelper helper = new AdsHelper(app);
        // A dynamic proxy records each listener method's name in call order, so the test checks
        // the callback sequence without implementing AdsHelperListener.
        helper.setListener((AdsHelperListener) Proxy.newProxyInstance(AdsHelperListener.class.getClassLoader(),
                new Class<?>[] {AdsHelperListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        // Google's network fills a first request, through the listener that the helper gave its ad.
        Field googleAd = AdsHelper.class.getDeclaredField("googleAd");
        // Both googleAd in AdsHelper and adListener in InterstitialAd are private, hence
        // setAccessible; a rename of either field makes getDeclaredField throw.
        googleAd.setAccessible(true);
        Field listener = com.google.android.gms.ads.InterstitialAd.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        ((AdListener) listener.get(googleAd.get(helper))).onAdLoaded();
        assertEquals(AdMode.ONLINE, helper.getAdMode());
        // After the online load, this request ends in a house ad; the list must be exactly online
        // load, online mode left, then offline load, in that order.
        helper.requestAd(new AdRequest.Builder().build());
        assertTrue(Host.waitFor(() -> calls.contains("onOfflineAdLoaded"), 5000));
        assertEquals(Arrays.asList("onOnlineAdLoaded", "onOnlineModeLeft", "onOfflineAdLoaded"), calls);
    }

    /** Turns these placements of the house-ad list on, on the running servers, then starts the app through the host. */
    private static StartActivity launch(String... placements) throws Exception {
        // The placements are turned on before Host.launch builds the activity, so its first ad
        // load already sees them.
        StandInServers servers = StandInServers.start();
        for (String name : placements) {
            servers.setPlacement(name, true);
        }
        return Host.launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    /** Checks the house ad in the intent, shows it and presses its close button. */
    private static void closeAd(Intent intent) {
        // The AdInfo bundle must name the seed house ad, its package and its image file, and the
        // image must be in the view before the close button is pressed.
        assertEquals(AdvancedAdActivity.class.getName(), intent.getComponent().getClassName());
        Bundle info = intent.getBundleExtra("AdInfo");
        assertEquals("house1", info.getString("id"));
        assertEquals("org.example.speedcheck", info.getString("package"));
        assertEquals("ad_interstitial.png", info.getString("pathIV"));
        AdvancedAdActivity ad = Robolectric.buildActivity(AdvancedAdActivity.class, intent).setup().get();
        assertNotNull(((ImageView) ad.findViewById(R.id.iv_ad)).getDrawable());
        ad.findViewById(R.id.btn_ad_close).performClick();
        assertTrue(ad.isFinishing());
    }

    /**
     * Depth-first search for the first BannerView; a view that is not a ViewGroup ends the loop at
     * once, and null, before the banner is attached, is what the waits poll on.
     */
    private static BannerView banner(View view) {
        if (view instanceof BannerView) {
            return (BannerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BannerView found = banner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
