package cn.com.syrerel.choice.module.choice;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.Article;
import cn.com.syrerel.choice.module.find.SpecialListActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.widget.pulltozoom.ChoiceZoomListView;
import cn.com.syrerel.choice.wxapi.ShareModifyActivity;

import com.imofan.android.develop.sns.MFSnsShareContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed (精选, ChoiceView + ChoiceAdapter): the day's articles from the server, other
 * days, and what each row offers.
 */
public class ChoiceViewTest extends AppTest {

    private static final String LILY = "10001";

    @Test
    public void showsTheDaysArticlesAndLoadsOtherDays() {
        MainActivity main = start(MainActivity.class, new Intent());
        ChoiceZoomListView list = feed(main);
        LocalDate today = LocalDate.now();

        String focus = texts(list.getAdapter().getView(1, null, list));
        assertTrue(focus, focus.contains("秋冬必备的") && focus.contains("小鹿美妆"));
        assertTrue(rowText(list, "干皮冬天的").contains("Kiki护肤笔记"));
        assertTrue(rowText(list, "你最爱的秋冬口红色").contains("投票"));
        String quote = rowText(list, "优雅不是被注意");
        assertTrue(quote, quote.contains("可可·香奈儿") && quote.contains("查看 " + mmdd(today.minusDays(1)) + " 精选"));
        assertDateStrip(main, today);

        // The quote row's arrow loads the next (older) day.
        pauseFrames();
        row(list, "优雅不是被注意").findViewById(R.id.iv_down).performClick();
        waitForFrames(() -> texts(list.getAdapter().getView(1, null, list)).contains("烟酰胺"));
        assertTrue(rowText(list, "本周种草榜").contains("丝绒哑光口红 #06"));
        assertDateStrip(main, today.minusDays(1));

        // pulling the list down reloads the first page (the list hands the released pull to
        // its refresh; the pull's zoom-back animation spins forever on Robolectric's still clock)
        list.refresh();
        waitForFrames(() -> texts(list.getAdapter().getView(1, null, list)).contains("秋冬必备的"));
        assertDateStrip(main, today);
    }

    @Test
    public void theOldestDayStillShowsItsQuote() {
        MainActivity main = start(MainActivity.class, new Intent());
        ChoiceZoomListView list = feed(main);
        pauseFrames();
        row(list, "优雅不是被注意").findViewById(R.id.iv_down).performClick();
        waitForFrames(() -> texts(list.getAdapter().getView(1, null, list)).contains("烟酰胺"));
        row(list, "最好的化妆品是快乐").findViewById(R.id.iv_down).performClick();
        waitForFrames(() -> texts(list.getAdapter().getView(1, null, list)).contains("正红色口红"));

        // no older day: the quote row shows without a next date
        String quote = rowText(list, "时尚易逝，风格永存。");
        assertTrue(quote, quote.contains("伊夫·圣罗兰") && quote.contains("查看 精选"));
    }

    @Test
    public void countdownKeepsTheActivitysStartTime() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        ChoiceZoomListView list = feed(main);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Article activity = null;
        for (int i = 0; i < rows.getCount(); i++) {
            if (((Article) rows.getItem(i)).getActivityID() == 2001) {
                activity = (Article) rows.getItem(i);
            }
        }
        long startTime = activity.getStartTime();

        // the feed's one-second loop runs the countdown, which works on its own thread
        pauseFrames();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1500);
        assertEquals(startTime, activity.getStartTime());
    }

    @Test
    public void collectAndSeedFromAFeedRow() {
        login("lily", "choice123");
        MainActivity main = start(MainActivity.class, new Intent());
        ChoiceZoomListView list = feed(main);
        View row = row(list, "干皮冬天的");

        row.findViewById(R.id.llayout_collect).performClick();
        waitFor(() -> "32".equals(((TextView) row.findViewById(R.id.tv_collectNum)).getText().toString()));
        assertTrue(server.state().collectsOf(LILY).contains("1:1002"));
        assertEquals(R.mipmap.nav_support_icon_selected, iconOf(row.findViewById(R.id.iv_collect)));

        // the reader's lists have arrived by now (asked for when the tab resumed)
        long opened = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - opened > 1000);
        row.findViewById(R.id.iv_seeding).performClick();
        pickList("默认清单");
        waitFor(() -> "211人已种".equals(((TextView) row.findViewById(R.id.tv_seedingCount)).getText().toString()));
        assertTrue(server.state().inventoriesOf(LILY).get(0).products.contains(102));
        assertEquals(R.mipmap.prod_seeded_icon, iconOf(row.findViewById(R.id.iv_seeding)));
    }

    @Test
    public void feedRowsOpenSpecialTagShareAndTheLoginGate() {
        MainActivity main = start(MainActivity.class, new Intent());
        ChoiceZoomListView list = feed(main);

        // collecting needs a login
        row(list, "干皮冬天的").findViewById(R.id.llayout_collect).performClick();
        next(main, LoginActivity.class);

        row(list, "干皮冬天的").findViewById(R.id.txt_icon).performClick();
        SpecialListActivity special = next(main, SpecialListActivity.class);
        assertEquals("1", special.getIntent().getStringExtra("specialID"));
        assertEquals("美妆", special.getIntent().getStringExtra("specialName"));

        tapTag(row(list, "平价口红"), "平价");
        assertEquals("3", next(main, ArticleLabelActivity.class).getIntent().getStringExtra("tagId"));

        row(list, "你最爱的秋冬口红色").findViewById(R.id.tv_activityShare).performClick();
        ShareModifyActivity sheet = next(main, ShareModifyActivity.class);
        MFSnsShareContent content = (MFSnsShareContent) sheet.getIntent().getSerializableExtra("content");
        assertTrue(content.getUrl(), content.getUrl().contains("activity_votes.xsp?activityID=2001") && content.getUrl().endsWith("&fmt=wap"));
        assertEquals("豆沙、正红、枫叶还是奶茶？", content.getDescription());
        sheet.findViewById(R.id.imofan_share_weixin).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----


    /**
     * The quote row's arrow animates without end, and idling would draw it forever once the row is
     * on screen: from here on, frames run only as the test moves the clock (waitForFrames).
     */
    private static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** waitFor that also lets a frame pass on each look, so layouts still happen. */
    private static void waitForFrames(Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** The choice tab's list, once the server's articles are in. */
    private static ChoiceZoomListView feed(MainActivity main) {
        ChoiceZoomListView list = main.findViewById(R.id.pLV_choice);
        // the focus block (row 1) fills in with the day's answer; headers and footers count before
        waitFor(() -> list.getAdapter() != null && !texts(list.getAdapter().getView(1, null, list)).isEmpty());
        return list;
    }

    /** The row showing this text, as the list would show it when scrolled there. */
    private static View row(ChoiceZoomListView list, String text) {
        return feedRow((MainActivity) list.getContext(), text);
    }

    private static String rowText(ChoiceZoomListView list, String text) {
        return texts(row(list, text));
    }

    static void tapTag(View row, String tag) {
        ViewGroup tags = row.findViewById(R.id.cfl_allTabs);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (tag.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
                tags.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + tag);
    }

    /** Taps a list in the grow-grass list picker. */
    static void pickList(String title) {
        waitFor(() -> InventoryListPopupWindow.pw_productList != null && InventoryListPopupWindow.pw_productList.isShowing());
        ViewGroup lists = InventoryListPopupWindow.pw_productList.getContentView().findViewById(R.id.fblayout_allInventoryList);
        for (int i = 0; i < lists.getChildCount(); i++) {
            if (title.equals(((TextView) lists.getChildAt(i)).getText().toString())) {
                lists.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no list " + title + " in " + texts(lists));
    }

    /** The home screen's date strip: day of month and English month. */
    private static void assertDateStrip(MainActivity main, LocalDate day) {
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd")), ((TextView) main.findViewById(R.id.txt_day)).getText().toString());
        assertEquals(day.format(DateTimeFormatter.ofPattern("MMM.", java.util.Locale.ENGLISH)),
                ((TextView) main.findViewById(R.id.txt_month)).getText().toString());
    }

    private static String mmdd(LocalDate day) {
        return day.format(DateTimeFormatter.ofPattern("MM.dd"));
    }

    private static int iconOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
