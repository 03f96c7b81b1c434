/*
 * Drives the home screen's activities tab against the test server. Each test starts MainActivity,
 * turns the pager to the tab, waits until the adapter holds five rows, then finds rows by title.
 * Rows are built straight from the adapter rather than read off the screen, so taps and text
 * checks act on freshly inflated views whose listeners the adapter sets. Opened screens are
 * checked through the intents Robolectric records on the main activity. Collecting is checked both
 * in the server's state and in the icon of the tapped view.
 */
package cn.com.syrerel.choice.module.interaction;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.imofan.android.develop.sns.MFSnsShareContent;

import org.junit.Test;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.widget.webView.FullScreenAdActivity;
import cn.com.syrerel.choice.wxapi.ShareModifyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activities tab (互动) of the home screen: the server's activities with their status, a row
 * opening the screen of its type, and collecting and sharing from a row.
 */
public class InteractionViewTest extends AppTest {

    @Test
    public void tabShowsActivitiesAndRowsOpenTheirScreens() {
        MainActivity main = start(MainActivity.class, new Intent());
        ListView list = activitiesTab(main);
        // Rows arrive asynchronously, so the test waits until all five are in the adapter before
        // reading any of them.
        waitFor(() -> adapter(list).getCount() == 5);

        View vote = row(list, "秋冬口红色号大投票");
        assertEquals("投票", text(vote, R.id.tv_activityTab));
        assertEquals("距结束06天", text(vote, R.id.tv_activityState));
        // The title view holds the title and subtitle joined by a newline, which is why row()
        // matches with startsWith.
        assertEquals("秋冬口红色号大投票\n投出你的本命色", text(vote, R.id.tv_activityTitle));
        View link = row(list, "秋冬美妆季");
        assertEquals("距开始01天", text(link, R.id.tv_activityState));
        assertEquals("参加", text(link, R.id.tv_joinIn));

        vote.performClick();
        InteractionDetailActivity detail = next(main, InteractionDetailActivity.class);
        assertEquals("2001", detail.getIntent().getStringExtra("activityID"));
        // The row's tap passes its activityID as a String and its kind as an int "type", here 1
        // for the vote row and 6 for the class row below.
        assertEquals(1, detail.getIntent().getIntExtra("type", 0));
        row(list, "周末彩妆小课堂").performClick();
        assertEquals(6, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));

        link.performClick();
        FullScreenAdActivity page = next(main, FullScreenAdActivity.class);
        assertEquals("https://www1.portal.example/promo/autumn.html", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void rowCollectsAfterLoginAndShares() {
        MainActivity main = start(MainActivity.class, new Intent());
        ListView list = activitiesTab(main);
        waitFor(() -> adapter(list).getCount() == 5);
        // Logged out, collecting asks for the login first.
        row(list, "化妆台改造话题").findViewById(R.id.tv_activityCollectNum).performClick();
        // Only the class name of the recorded intent is compared, so no login screen is started.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("lily", "choice123");
        // The row is rebuilt after login, and this same view is then tapped twice and has its icon
        // read.
        TextView collect = row(list, "化妆台改造话题").findViewById(R.id.tv_activityCollectNum);
        collect.performClick();
        // The server's collect list must gain the "2:2002" entry (2002 is the ID in this row's
        // share URL) before the icon check, so both the request and the view update are covered.
        waitFor(() -> server.state().collectsOf("10001").contains("2:2002"));
        waitFor(() -> icon(collect) == R.mipmap.choice_setting_icon_collected);

        // A second tap takes it back.
        collect.performClick();
        waitFor(() -> !server.state().collectsOf("10001").contains("2:2002"));
        waitFor(() -> icon(collect) == R.mipmap.choice_setting_icon_uncollected);

        row(list, "化妆台改造话题").findViewById(R.id.tv_activityShare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareModifyActivity.class.getName(), share.getComponent().getClassName());
        MFSnsShareContent content = (MFSnsShareContent) share.getSerializableExtra("content");
        // The URL is the failure message, so a mismatch shows the URL that was shared.
        assertTrue(content.getUrl(), content.getUrl().contains("activity_topics.xsp?activityID=2002"));
        assertEquals("拍一张你的化妆台，聊聊收纳心得。", content.getDescription());
    }

    /** Turns the home pager to the activities tab and returns its list. */
    public static ListView activitiesTab(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.contentPager);
        // Passing false skips the scroll animation, so the page switches at once.
        pager.setCurrentItem(2, false);
        return main.findViewById(R.id.pLV_interaction);
    }

    public static InteractionAdapter adapter(ListView list) {
        // The cast assumes the list wraps its adapter in a HeaderViewListAdapter; the wrapped
        // InteractionAdapter's count leaves out header and footer rows.
        return (InteractionAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row the adapter shows for the activity with this title (rows carry their own taps). */
    public static View row(ListView list, String title) {
        InteractionAdapter adapter = adapter(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a new, detached row on each call.
            View row = adapter.getView(i, null, list);
            if (text(row, R.id.tv_activityTitle).startsWith(title)) {
                return row;
            }
        }
        // Reaching here means no row title starts with the given text.
        throw new AssertionError("no row " + title);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(TextView view) {
        // Index 1 of the compound drawables is the top one; the shadow reports which resource it
        // was loaded from.
        return shadowOf(view.getCompoundDrawables()[1]).getCreatedFromResId();
    }
}
