/*
 * Robolectric tests for the ad classes: the fallback controller's static index, a provider that
 * never shows, banner inflation with its timed slide-away and stub handling, and the interstitial
 * cool-down kept in shared preferences. Each test drives the real classes and reads the effects
 * from views, preferences or a private static field.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own resumed
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The index is private and static, so it is read by reflection with a null target; being
     * static, it outlives each test.
     */
    private static int fallbackIndex() throws Exception {
        Field field = AdFallbackController.class.getDeclaredField("currentFallbackIndex");
        field.setAccessible(true);
        return field.getInt(null);
    }

    @Test
    public void failedNetworkMovesTheFallbackOnAndSuccessResetsIt() throws Exception {
        AdFallbackController controller = new AdFallbackController();
        // Reset first, because an earlier test can leave the shared index above 0.
        controller.resetFallbackIndex();
        FrameLayout slot = new FrameLayout(activity);
        View adView = new View(activity);
        slot.addView(adView);
        AdNetwork network = new PrimaryAdNetwork();
        network.listener = controller;

        // The stand-in has no ad: each failed load moves one network on. With LeadBolt disabled no
        // fallback is chosen, so the failed view stays in its slot.
        network.showAd(adView);
        // Two failed loads move the index from 0 to 2.
        network.showAd(adView);
        assertEquals(2, fallbackIndex());
        assertSame(adView, slot.getChildAt(0));
        // A null view does not move the index; it stays at 2.
        controller.nextFallbackNetwork(null);
        assertEquals(2, fallbackIndex());

        controller.resetFallbackIndex();
        assertEquals(0, fallbackIndex());
    }

    @Test
    public void nullAdShowsNothing() {
        FrameLayout container = new FrameLayout(activity);
        ViewStub stub = new ViewStub(activity);
        container.addView(stub);
        AdProvider provider = new NullAd();

        // NullAd returns false from show and inflateInStub and inflates nothing, so the container
        // keeps only its stub.
        assertFalse(provider.show(activity, container, AdConfig.DOWN));
        assertNull(provider.inflate(activity.getLayoutInflater()));
        assertFalse(provider.inflateInStub(activity));
        assertEquals(1, container.getChildCount());
    }

    /**
     * Provider on the real banner layout: each instance gets a new stub id, and setupResult
     * decides whether setupView accepts the inflated view.
     */
    private static class BannerProvider extends AdProvider {
        final int stubId = View.generateViewId();
        boolean setupResult = true;
        protected boolean isAvailable() { return true; }
        protected int getLayoutId() { return R.layout.ad_banner; }
        protected int getStubId() { return stubId; }
        protected boolean setupView(View view) { return setupResult; }
    }

    @Test
    public void shownAdSlidesAwayAfterTwentySeconds() {
        FrameLayout container = new FrameLayout(activity);
        // show adds the inflated banner as the container's first child.
        assertTrue(new BannerProvider().show(activity, container, AdConfig.DOWN));
        View ad = container.getChildAt(0);
        assertEquals(R.id.ad_banner, ad.getId());

        // Robolectric runs a started animation on the main looper, so its end listener fires too.
        ShadowLooper.idleMainLooper(19900, TimeUnit.MILLISECONDS);
        // At 19.9 s, just before the twenty-second delay, the banner still shows.
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Another 0.7 s brings the total to 20.6 s, which covers the delay and the slide, whose
        // end listener hides the view.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, ad.getVisibility());

        // NONE stays in place.
        assertTrue(new BannerProvider().show(activity, container, AdConfig.NONE));
        // With NONE no slide is scheduled, so the second banner still shows after 30 s.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, container.getChildAt(1).getVisibility());
    }

    @Test
    public void stubGetsTheAdOrIsHiddenWhenSetupFails() {
        FrameLayout content = new FrameLayout(activity);
        // Both stubs go into the activity's content, because inflateInStub gets only the activity
        // for finding its stub.
        activity.setContentView(content);
        BannerProvider good = new BannerProvider();
        ViewStub goodStub = new ViewStub(activity);
        goodStub.setId(good.stubId);
        content.addView(goodStub);
        BannerProvider failing = new BannerProvider();
        failing.setupResult = false;
        ViewStub failingStub = new ViewStub(activity);
        failingStub.setId(failing.stubId);
        content.addView(failingStub);

        assertTrue(good.inflateInStub(activity));
        View ad = activity.findViewById(R.id.ad_banner);
        float density = activity.getResources().getDisplayMetrics().density;
        // The banner's minimum height is 50 dp rounded to pixels, e.g. density 1.5 gives (int)(75
        // + 0.5) = 75.
        assertEquals((int) (50 * density + 0.5f), ad.getMinimumHeight());

        assertFalse(failing.inflateInStub(activity));
        // When setup fails, the view in the failing stub's place is GONE.
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
    }

    /**
     * Test interstitial: isReady can be switched, showAd only counts calls, and loadAd does
     * nothing; tryShow still returns true even though showAd returns false.
     */
    private static class CountingInterstitial extends InterstitialController {
        boolean ready = true;
        int shown;
        protected boolean isReady() { return ready; }
        protected boolean showAd(Activity activity) { shown++; return false; }
        protected void loadAd() {}
    }

    @Test
    public void interstitialKeepsItsTenMinuteCoolDown() {
        CountingInterstitial interstitial = new CountingInterstitial();
        SharedPreferences prefs =
            activity.getSharedPreferences("com.mivorio.dev245803.app289620.interstitial", 0);

        // The exact call time is unknown, so the stored expiration is held between the clock
        // before and after the call, each plus 600000 ms.
        long before = System.currentTimeMillis();
        assertTrue(interstitial.tryShow(activity));
        long expiration = prefs.getLong("interstitialAdExpiration", 0);
        assertTrue(expiration >= before + 600000L && expiration <= System.currentTimeMillis() + 600000L);
        int count = prefs.getInt("interstitialAdEventCount", 0);
        // The event count is checked against the range 2 to 4, not against one value.
        assertTrue(count >= 2 && count <= 4);

        // A second try during the cool-down is refused and does not call showAd.
        assertFalse(interstitial.tryShow(activity));
        assertEquals(1, interstitial.shown);

        // An expiration in the past ends the cool-down, so readiness and the activity alone decide
        // the tries below.
        prefs.edit().putLong("interstitialAdExpiration", System.currentTimeMillis() - 1).commit();
        interstitial.ready = false;
        assertFalse(interstitial.tryShow(activity));
        // A null activity is refused as well.
        assertFalse(interstitial.tryShow(null));
        interstitial.ready = true;
        // Ready again and past the cool-down, the ad shows a second time.
        assertTrue(interstitial.tryShow(activity));
        assertEquals(2, interstitial.shown);
    }
}
