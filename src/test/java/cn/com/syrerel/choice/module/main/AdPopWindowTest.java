/*
 * Checks the start ad across app starts: an ad appears only once an earlier start has cached its
 * data and picture. secondStart gives that second start by launching MainActivity, polling the
 * HTTP cache until the picture is in, destroying it and launching again. adView finds the ad's
 * window among the views the window manager holds. later moves the main looper's clock forward so
 * the countdown runs without real waiting. Server counters are read before each start and compared
 * after, so only increments are checked, whatever earlier tests added.
 */
package cn.com.syrerel.choice.module.main;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.choice.ArticleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start ad (AdPopWindow): the ad the last start cached is shown at the next start with its
 * countdown, skip and tap, and the start page stands in when the server has no start ad.
 */
public class AdPopWindowTest extends AppTest {

    /**
     * Key under which the server holds the start ad; startPageStandsInWithoutAStartAd removes and
     * restores it with this key.
     */
    private static final String START_AD = "syrerel.yx.qdt.";
    /**
     * Picture whose presence in the HTTP cache tells secondStart that the first start has finished
     * caching the ad.
     */
    private static final String AD_IMAGE = "https://img.cdn.example/img/ad-start.jpg";
    private static final String START_PAGE_IMAGE = "https://img.cdn.example/img/start-page.jpg";

    @Test
    public void cachedAdCountsItsViewAndClosesAfterItsTime() {
        // Baselines are read before the start, so the waits below expect exactly one new ping of
        // each kind.
        int views = server.state().counter("/ad/vc?id=qdt");
        int views3d = server.state().counter("/ad/vc3d?id=qdt");
        MainActivity main = secondStart(AD_IMAGE);
        View ad = adView();
        assertNotNull("no start ad", ad);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.rlayout_parent).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.tv_ad).getVisibility());
        // Both the view ping and the 3d view ping must arrive once each; waitFor keeps polling
        // until they do.
        waitFor(() -> server.state().counter("/ad/vc?id=qdt") == views + 1
                && server.state().counter("/ad/vc3d?id=qdt") == views3d + 1);

        // the skip button comes with the countdown; the ad stays its 3 seconds
        later(Duration.ofMillis(100));
        // After 100 ms on the looper clock the countdown has begun, and the skip button shows with
        // it.
        assertEquals(View.VISIBLE, ad.findViewById(R.id.tv_skipAdvertisement).getVisibility());
        later(Duration.ofSeconds(2));
        // At 2.1 s on the looper clock the ad is still up.
        assertNotNull(adView());
        later(Duration.ofSeconds(2));
        // At 4.1 s it is gone, so with the check above the close falls between 2.1 s and 4.1 s.
        assertNull(adView());
        // Closing by timeout opens no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tapOnTheAdOpensItsLinkAndSkipCloses() {
        int clicks = server.state().counter("/ad/cc?id=qdt");
        MainActivity main = secondStart(AD_IMAGE);
        later(Duration.ofMillis(100));
        // The tap is made after 100 ms so the ad is counting down, as in the test above.
        adView().findViewById(R.id.iv_advertisement).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        // The ad's link opens article 1001.
        assertEquals(1001, open.getIntExtra("articleID", 0));
        // The 3d click ping has no baseline here, so only its arrival is checked.
        waitFor(() -> server.state().counter("/ad/cc?id=qdt") == clicks + 1
                && server.state().counter("/ad/cc3d?id=qdt") > 0);
        later(Duration.ofSeconds(1));
        // The ad window is gone within a second after the tap.
        assertNull(adView());

        // the next start shows it again
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cached ad is still there, so this third start shows it without another caching wait.
        later(Duration.ofMillis(100));
        adView().findViewById(R.id.tv_skipAdvertisement).performClick();
        // Skip removes the window at once, with no looper time passing.
        assertNull(adView());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void startPageStandsInWithoutAStartAd() {
        // takeDownAd returns the ad's data so the finally block can restore it; otherwise later
        // tests would start without a start ad.
        String startAd = server.state().takeDownAd(START_AD);
        try {
            // With no start ad, the cached picture to wait for is the start page's.
            MainActivity main = secondStart(START_PAGE_IMAGE);
            View ad = adView();
            assertNotNull("no start page", ad);
            // A hidden ad label is what tells the start page apart from an ad.
            assertEquals(View.GONE, ad.findViewById(R.id.tv_ad).getVisibility());
            ad.findViewById(R.id.iv_advertisement).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(1001, open.getIntExtra("articleID", 0));
        } finally {
            server.state().putUpAd(START_AD, startAd);
        }
    }

    /**
     * Starts the app once, so that it caches the ad data and picture in the background, closes
     * it, and starts it again: the main screen of the second start.
     */
    private static MainActivity secondStart(String picture) {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // A forced-cache read succeeds only once the picture has been stored, so a non-null stream
        // means the first start has cached it.
        waitFor(() -> HttpManager.getInstance().syncRequestForceCacheForInputStream(picture,
                HttpManager.RequestMode.GET, null, null, null) != null);
        // Nothing was cached before this start, so no ad window shows yet.
        assertNull("no ad on a first start", adView());
        // The first start is fully torn down before the second one is built.
        first.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The start ad's window, or null when none is showing. */
    private static View adView() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window manager shadow lists every view added as a window; the first one
        // holding the ad image is returned.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.iv_advertisement) != null) {
                return v;
            }
        }
        return null;
    }

    private static void later(Duration time) {
        // idleFor advances the main looper's clock by the given time and runs each task that falls
        // due in it.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
