/*
 * Checks the seven-day quotes screen opened from the banner date. open taps that date and waits
 * until the quote pages are attached; card finds an attached page by its text. Both helpers are
 * public and also used from MainActivityAdsTest. Tapping a day's card closes the quotes screen and
 * reloads the home feed for that day. The save and share buttons on a card write its image to a
 * file and hand it to the share sheet.
 */
package cn.com.syrerel.choice.module.main.quote;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.widget.pulltozoom.ChoiceZoomListView;
import cn.com.syrerel.choice.wxapi.ShareModifyActivity;

import com.imofan.android.develop.sns.MFSnsShareContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Seven-day quotes (七日语录), opened from the date on the home screen's banner.
 */
public class QuoteActivityTest extends AppTest {

    @Test
    public void tappingADaysQuoteShowsThatDaysArticles() {
        MainActivity main = start(MainActivity.class, new Intent());
        ChoiceZoomListView list = main.findViewById(R.id.pLV_choice);
        // Waits until the home feed has more than three entries, headers and footers included, so
        // today's articles are in before the tab switch.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        // from the 发现 tab
        ViewPager tabs = main.findViewById(R.id.contentPager);
        // The quotes are opened from tab 0; a day's tap must bring the pager to tab 1, as checked
        // below.
        tabs.setCurrentItem(0);
        QuoteActivity quotes = open(main);
        // LocalDate.toString gives yyyy-MM-dd, so the date extra is today in ISO form.
        assertEquals(LocalDate.now().toString(), quotes.getIntent().getStringExtra("date"));

        ViewPager cards = quotes.findViewById(R.id.vp_content);
        // Seven pages, one per day.
        assertEquals(7, cards.getAdapter().getCount());
        String first = texts(card(cards, "优雅不是被注意"));
        assertTrue(first, first.contains("可可·香奈儿"));

        // swipe to the card of two days ago and tap it
        cards.setCurrentItem(2);
        // card searches only pages attached to the ViewPager, so setCurrentItem above brings the
        // page of two days ago in first.
        card(cards, "时尚易逝，风格永存。").findViewById(R.id.llayout_root).performClick();
        // Tapping a card closes the quotes screen.
        assertTrue(quotes.isFinishing());

        LocalDate day = LocalDate.now().minusDays(2);
        // A fresh view of row 1 is built from the adapter, so the check reads the data without
        // depending on what is on screen.
        waitFor(() -> texts(list.getAdapter().getView(1, null, list)).contains("正红色口红"));
        // The banner's day is the two-digit day of the month: if today is the 5th, two days ago
        // reads 03.
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd")), ((TextView) main.findViewById(R.id.txt_day)).getText().toString());
        assertEquals(1, tabs.getCurrentItem());

        // a day with a quote but no articles shows the empty view, not the rows shown before
        ViewPager older = open(main).findViewById(R.id.vp_content);
        // Page 3 is the day that has a quote but no articles.
        older.setCurrentItem(3);
        card(older, "给女孩一双对的鞋").findViewById(R.id.llayout_root).performClick();
        waitFor(() -> main.findViewById(R.id.app_empty_nodatas_one_fl).getVisibility() == View.VISIBLE);
        assertEquals(LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("dd")), ((TextView) main.findViewById(R.id.txt_day)).getText().toString());
        // Subtracting header and footer views from the adapter count leaves the number of article
        // rows, here zero.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void saveWritesTheCardImageAndShareUsesTheShareSheet() {
        MainActivity main = start(MainActivity.class, new Intent());
        QuoteActivity quotes = open(main);
        ViewPager cards = quotes.findViewById(R.id.vp_content);
        View card = card(cards, "优雅不是被注意");

        card.findViewById(R.id.iv_save).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast reads the prefix followed by the saved file's path, which must lie under
        // Env.userPic.
        assertTrue(toast, toast.startsWith("文件已保存到" + Env.userPic.getAbsolutePath()));
        // Cutting the prefix off the toast leaves the path, whose file must not be empty.
        File saved = new File(toast.substring("文件已保存到".length()));
        assertTrue(saved.length() > 0);

        card.findViewById(R.id.iv_share).performClick();
        ShareModifyActivity sheet = next(quotes, ShareModifyActivity.class);
        // The share sheet receives the card's text and a path to its image file in the content
        // extra.
        MFSnsShareContent content = (MFSnsShareContent) sheet.getIntent().getSerializableExtra("content");
        assertEquals("优雅不是被注意，而是被记住。", content.getDescription());
        assertTrue(new File(content.getImage()).length() > 0);
        sheet.findViewById(R.id.imofan_share_weixin).performClick();
        // Choosing WeChat in the share sheet ends in a success toast.
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the date on the home screen's banner and waits for the server's quotes. */
    public static QuoteActivity open(MainActivity main) {
        // ll_time is looked up inside the banner, which is where the tap must land.
        main.findViewById(R.id.rel_banner).findViewById(R.id.ll_time).performClick();
        QuoteActivity quotes = next(main, QuoteActivity.class);
        ViewPager cards = quotes.findViewById(R.id.vp_content);
        // The ViewPager attaches pages only once the server's quotes have arrived and its adapter
        // is set.
        waitFor(() -> cards.getAdapter() != null && cards.getChildCount() > 0);
        return quotes;
    }

    public static View card(ViewGroup cards, String text) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (texts(cards.getChildAt(i)).contains(text)) {
                return cards.getChildAt(i);
            }
        }
        // A missing card fails with its text instead of returning null.
        throw new AssertionError("no card " + text);
    }
}
