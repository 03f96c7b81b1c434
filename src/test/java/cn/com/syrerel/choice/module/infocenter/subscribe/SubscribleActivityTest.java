/*
 * Checks the subscriptions screen reached from the drawer, against specials the test first
 * subscribes to through SpecialHomeActivity, so the server holds real subscriptions. openDrawer
 * starts a fresh main screen and drains the activities it started by itself, so next then sees
 * only the subscriptions screen. listOf finds a pager page by the adapter wrapped in its list,
 * without relying on the order of the pager's children. items turns a list into one line per day
 * header or article title, for a single string comparison.
 */
package cn.com.syrerel.choice.module.infocenter.subscribe;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.SubUpdate;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.find.SpecialHomeActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My subscriptions (我的订阅) from the drawer: the updates of the subscribed specials grouped by
 * day, and the subscribed specials.
 */
public class SubscribleActivityTest extends AppTest {

    private static MainActivity openDrawer() {
        MainActivity main = start(MainActivity.class, new Intent());
        // Each call removes one recorded start, and the loop ends when none is left.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what the main screen started on its own (ads)
        }
        openDrawer(main);
        return main;
    }

    /** Subscribes on the special's home, as the user did earlier. */
    private static void subscribe(String secondarySpecialID, String name) {
        Intent intent = new Intent().putExtra("secondarySpecialID", secondarySpecialID);
        SpecialHomeActivity home = start(SpecialHomeActivity.class, intent);
        // The subscribe button is tapped only after the special's list shows its name, so the page
        // has loaded its data.
        waitFor(() -> texts(home.findViewById(R.id.plv_specialhome)).contains(name));
        // Resetting drops any earlier subscribe toast, so the wait below matches only this
        // subscription's toast.
        ShadowToast.reset();
        home.findViewById(R.id.iv_subscribe).performClick();
        waitFor(() -> "已成功订阅".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String day(int daysAgo) {
        // Counts back whole 24-hour steps from now and formats the result in the default time
        // zone. The long literal matters: with an int, 25 days is 2,160,000,000 ms and would
        // overflow.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    /** The page of the pager whose list shows the given adapter. */
    private static ListView listOf(ViewPager pager, Class<?> adapter) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.list_view);
            if (list != null && adapter.isInstance(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())) {
                return list;
            }
        }
        // Only pages the pager has already built are children, so a page not yet created ends
        // here.
        throw new AssertionError("no list of " + adapter.getSimpleName());
    }

    /** The list items as shown: day headers and article titles. */
    private static String items(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Header and footer positions are skipped. A String item is a day header, and any other
        // item is an article entry.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            Object item = list.getItemAtPosition(i);
            sb.append(item instanceof String ? item : ((SubUpdate.DataEntity) item).getTitle()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void loggedOutTheDrawerEntryAsksForLogin() {
        MainActivity main = openDrawer();
        main.findViewById(R.id.rlayout_subscribe).performClick();
        // Logged out, the entry starts LoginActivity for a result and passes SubscribleActivity as
        // the class to continue to.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(SubscribleActivity.class, login.getSerializableExtra("class"));
    }

    @Test
    public void updatesByDayAndSubscribedSpecials() {
        login("lily", "choice123");
        subscribe("11", "口红试色");
        subscribe("21", "家居好物");

        MainActivity main = openDrawer();
        TextView count = main.findViewById(R.id.tv_subscribeNum);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("（3）", count.getText().toString());
        main.findViewById(R.id.rlayout_subscribe).performClick();
        SubscribleActivity subs = next(main, SubscribleActivity.class);
        ViewPager pager = subs.findViewById(R.id.viewPager);
        // The screen opens on index 1, the updates. The specials are tab 0, selected further down.
        assertEquals(1, pager.getCurrentItem());

        // today's updates first without a header, then one header per earlier day
        ListView updates = listOf(pager, UpdateAdapter.class);
        // More than three items means the list holds more than today's three updates, so the day
        // groups have arrived.
        waitFor(() -> updates.getCount() > 3);
        assertEquals("平价口红也有高级感\n化妆台收纳的三个原则\n秋冬必备的五支丝绒口红\n"
                + day(1) + "\n让房间变香的小物\n小户型也能有衣帽间\n"
                + day(2) + "\n正红色口红的正确打开方式\n", items(updates));
        // The first data position after the headers is today's first update, and its article ID
        // 1005 is passed on to the article screen.
        updates.performItemClick(null, updates.getHeaderViewsCount(), 0);
        ArticleActivity article = next(subs, ArticleActivity.class);
        assertEquals(1005, article.getIntent().getIntExtra("articleID", 0));

        // the specials tab, newest subscription first
        TabLayout tabs = subs.findViewById(R.id.tabs);
        tabs.getTabAt(0).select();
        // Selecting the tab moves the pager. Idling the main looper for 500 ms lets the specials
        // page build its list before listOf searches the children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView specials = listOf(pager, SpecialAdapter.class);
        waitFor(() -> texts(specials).contains("口红试色"));
        String shown = texts(specials);
        // The second subscription, 家居好物, comes earlier in the shown text, so the list is newest
        // first.
        assertTrue(shown, shown.indexOf("家居好物") < shown.indexOf("口红试色"));
        specials.performItemClick(null, specials.getHeaderViewsCount(), 0);
        SpecialHomeActivity home = next(subs, SpecialHomeActivity.class);
        // The first row opens special 21, the one subscribed last.
        assertEquals("21", home.getIntent().getStringExtra("secondarySpecialID"));
    }
}
