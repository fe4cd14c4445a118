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

import com.ixmeno.ads.view.BannerView;
import com.ixmeno.lib.adv.AdManager;
import com.ixmeno.lib.adv.AdvancedAdActivity;
import com.ixmeno.server.StandInServers;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vn.tordavio.wifimaps.map.AppState;

/** J14: the banner and the start and finish interstitials, through the house-ad path. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String[] PLACEMENTS = {"onlineIntStart", "offlineIntStart", "onlineIntOther",
            "onlineIntFinish", "offlineIntFinish"};

    /** Start ad once loaded, banner under the page, then back shows the finish ad and its close exits. */
    @Test
    public void startAdBannerAndFinishAd() throws Exception {
        ActivityController<StartActivity> controller = launch("onlineIntStart", "onlineIntFinish");
        try {
            final StartActivity activity = controller.get();
            assertTrue(Host.waitFor(() -> banner(activity.getWindow().getDecorView()) != null
                    && banner(activity.getWindow().getDecorView()).getHeight() > 0
                    && shadowOf(activity).peekNextStartedActivity() != null, 20000));
            BannerView banner = banner(activity.getWindow().getDecorView());
            assertEquals(View.VISIBLE, banner.getVisibility());
            int[] fab = new int[2], ad = new int[2];
            View myPlace = activity.findViewById(R.id.fab_map);
            myPlace.getLocationInWindow(fab);
            banner.getLocationInWindow(ad);
            assertTrue("My place ends above the banner", fab[1] + myPlace.getHeight() <= ad[1]);

            closeAd(shadowOf(activity).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());

            activity.onBackPressed();
            Intent finishAd = shadowOf(activity).getNextStartedActivity();
            assertNotNull(finishAd);
            assertFalse(activity.isFinishing());
            closeAd(finishAd);
            assertTrue(Host.waitFor(activity::isFinishing, 5000));
            assertTrue(activity.getSharedPreferences("ixmeno_simple_data_common", Context.MODE_PRIVATE)
                    .getBoolean("bIsExit", false));
        } finally {
            end(controller);
        }
    }

    /** A rated user gets no banner and no interstitial, and back exits at once. */
    @Test
    public void ratedUserSeesNoAds() throws Exception {
        AppState.isRated = true;
        try {
            ActivityController<StartActivity> controller = launch("onlineIntStart", "onlineIntFinish");
            try {
                final StartActivity activity = controller.get();
                final boolean[] adsLoaded = {false};
                AdManager.getInstance(activity).runWhenLoaded(() -> adsLoaded[0] = true);
                assertTrue(Host.waitFor(() -> adsLoaded[0], 20000));
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(banner(activity.getWindow().getDecorView()));
                activity.onBackPressed();
                assertTrue(activity.isFinishing());
                assertNull(shadowOf(activity).getNextStartedActivity());
            } finally {
                end(controller);
            }
        } finally {
            AppState.isRated = false;
        }
    }

    /** Offline the banner stays hidden, back shows the offline finish ad, and a click on it counts as its close. */
    @Test
    public void offlineFinishAdClosesOnClick() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<StartActivity> controller = launch("offlineIntFinish");
        try {
            final StartActivity activity = controller.get();
            assertTrue(Host.waitFor(() -> banner(activity.getWindow().getDecorView()) != null, 20000));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, banner(activity.getWindow().getDecorView()).getVisibility());
            activity.onBackPressed();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(AdvancedAdActivity.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildActivity(AdvancedAdActivity.class, intent).setup().get()
                    .findViewById(R.id.iv_ad).performClick();
            assertTrue(Host.waitFor(activity::isFinishing, 5000));
        } finally {
            end(controller);
        }
    }

    /** Starts the app with these placements of the house-ad list on. */
    private static ActivityController<StartActivity> launch(String... placements) throws Exception {
        StandInServers servers = Host.start();
        for (String name : placements) {
            servers.setPlacement(name, true);
        }
        return Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    /** Turns the placements off and stops the screen, whose map refresh loop would hold up the next test's. */
    private static void end(ActivityController<StartActivity> controller) throws Exception {
        for (String name : PLACEMENTS) {
            StandInServers.start().setPlacement(name, false);
        }
        controller.pause().stop().destroy();
    }

    /** Checks the house ad in the intent, shows it and presses its close button. */
    private static void closeAd(Intent intent) {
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
