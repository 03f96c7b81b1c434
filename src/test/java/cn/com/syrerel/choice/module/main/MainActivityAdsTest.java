package cn.com.syrerel.choice.module.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.main.quote.QuoteActivityTest;
import cn.com.syrerel.choice.widget.webView.FullScreenAdActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's ads: the feed's list ad (twlb1) and footer ad (mrpt1) from the cached ad
 * data, and the drawer's ad (grzxtj); their view and click pings reach the server.
 */
public class MainActivityAdsTest extends AppTest {

    @Test
    public void feedShowsItsListAdAndFooterAd() {
        int views = server.state().counter("/ad/vc?id=twlb1");
        int clicks = server.state().counter("/ad/cc?id=twlb1");
        int footerViews = server.state().counter("/ad/vc?id=mrpt1");
        int footerClicks = server.state().counter("/ad/cc?id=mrpt1");
        MainActivity main = secondStart();
        ListView feed = main.findViewById(R.id.pLV_choice);
        waitFor(() -> texts(feed).contains("秋冬必备的"));
        // the list ad is the day's second row, just below the first screen
        feed.scrollListBy(700);
        waitFor(() -> feed.findViewById(R.id.iv_choicead) != null);
        View listAd = (View) feed.findViewById(R.id.iv_choicead).getParent();
        assertEquals(View.VISIBLE, listAd.findViewById(R.id.tv_ad).getVisibility());
        waitFor(() -> server.state().counter("/ad/vc?id=twlb1") == views + 1);

        feed.findViewById(R.id.iv_choicead).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenAdActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://www1.portal.example/promo/autumn.html", open.getStringExtra("url"));
        waitFor(() -> server.state().counter("/ad/cc?id=twlb1") == clicks + 1);

        // the footer ad below the day's articles counts a view once scrolled to
        assertNotNull("no footer ad", footer(feed));
        // (at the end, as a fling leaves it: a smooth scroll that far is cut short when row
        // pictures arrive on their own threads in the middle of it)
        feed.setSelection(feed.getCount() - 1);
        feed.smoothScrollBy(1, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> server.state().counter("/ad/vc?id=mrpt1") == footerViews + 1);
        // tapping it opens its article and counts the click
        footer(feed).findViewById(R.id.iv_footad).performClick();
        assertEquals(1006, shadowOf(main).getNextStartedActivity().getIntExtra("articleID", 0));
        waitFor(() -> server.state().counter("/ad/cc?id=mrpt1") == footerClicks + 1);

        // an older day (picked on the quotes screen) has no list ad, and no slot for it either
        ViewPager cards = QuoteActivityTest.open(main).findViewById(R.id.vp_content);
        cards.setCurrentItem(1);
        QuoteActivityTest.card(cards, "最好的化妆品是快乐").findViewById(R.id.llayout_root).performClick();
        waitFor(() -> texts(feed.getAdapter().getView(1, null, feed)).contains("烟酰胺"));
        assertTrue(texts(feed.getAdapter().getView(3, null, feed)).contains("腰带一换，气质就变。"));
    }

    @Test
    public void drawerShowsItsAdAndOpensItsLink() {
        int views = server.state().counter("/ad/vc?id=grzxtj");
        int clicks = server.state().counter("/ad/cc?id=grzxtj");
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> main.findViewById(R.id.tv_ad1).getVisibility() == View.VISIBLE);
        openDrawer(main);
        waitFor(() -> server.state().counter("/ad/vc?id=grzxtj") == views + 1);

        main.findViewById(R.id.rl_ad1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenAdActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://www1.portal.example/promo/shop.html", open.getStringExtra("url"));
        waitFor(() -> server.state().counter("/ad/cc?id=grzxtj") == clicks + 1);
    }


    /** The feed's footer that holds the footer ad, or null. */
    private static View footer(ListView feed) {
        for (int i = feed.getCount() - feed.getFooterViewsCount(); i < feed.getCount(); i++) {
            View v = feed.getAdapter().getView(i, null, feed);
            if (v.findViewById(R.id.iv_footad) != null) {
                return v;
            }
        }
        return null;
    }

    /** The main screen of the app's second start, with the ad data the first start cached. */
    private static MainActivity secondStart() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> HttpManager.getInstance().syncRequestForceCacheForInputStream(
                "https://img.cdn.example/img/ad-start.jpg", HttpManager.RequestMode.GET, null, null, null) != null);
        first.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
