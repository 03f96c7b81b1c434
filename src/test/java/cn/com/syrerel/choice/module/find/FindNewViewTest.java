/*
 * Exercises the find tab of the home screen against the test server. Each test opens it through
 * openFindTab, taps one part of the page, and then calls next with the activity class it expects
 * to have started, checking the extras that activity received. openFindTab is also used by the
 * search and special tests in this package, so any change to how it waits or clears started
 * activities affects them as well. The queue of started activities is emptied before returning so
 * that the first next call sees only what the test itself started.
 */
package cn.com.syrerel.choice.module.find;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.infocenter.media.MediaActivity;
import cn.com.syrerel.choice.module.infocenter.media.MediaPersonActivity;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.widget.pageindicator.ListTabPageIndicator;
import cn.com.syrerel.choice.widget.webView.FullScreenAdActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The find tab (发现, FindNewView) of the home screen: focus items, the author strip and its
 * "more", the top ten, the special tabs and the search box.
 */
public class FindNewViewTest extends AppTest {

    /** The main screen with the find tab chosen and its page loaded from the server. */
    public static MainActivity openFindTab() {
        MainActivity main = start(MainActivity.class, new Intent());
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tab 0 is the find tab; choosing it is what leads to the page load awaited below.
        tabs.getTabAt(0).select();
        ListTabPageIndicator indicator = main.findViewById(R.id.findnew_indicator);
        // The indicator's first child holds one view per special tab, so two children means the
        // tab titles have arrived (美妆 and 生活 in the test data).
        waitFor(() -> ((ViewGroup) indicator.getChildAt(0)).getChildCount() == 2);
        // Each call pops one started intent, so the empty loop runs until the queue returns null.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what the main screen started on its own (ads)
        }
        return main;
    }

    @Test
    public void focusItemsOpenByTheirType() {
        MainActivity main = openFindTab();
        Gallery focus = main.findViewById(R.id.findview_channel_gallery);
        // The gallery may open on a position other than 0, so the clicks are made relative to the
        // selected one: first opens an article, first + 1 an interaction detail, first + 2 a
        // full-screen page.
        int first = focus.getSelectedItemPosition();

        // The same selected view is passed for every click; the assertions rely on the position
        // and id alone.
        focus.performItemClick(focus.getSelectedView(), first, first);
        ArticleActivity article = next(main, ArticleActivity.class);
        assertEquals(1001, article.getIntent().getIntExtra("articleID", 0));

        focus.performItemClick(focus.getSelectedView(), first + 1, first + 1);
        InteractionDetailActivity topic = next(main, InteractionDetailActivity.class);
        assertEquals("2002", topic.getIntent().getStringExtra("activityID"));
        assertEquals(2, topic.getIntent().getIntExtra("type", 0));

        focus.performItemClick(focus.getSelectedView(), first + 2, first + 2);
        FullScreenAdActivity page = next(main, FullScreenAdActivity.class);
        assertEquals("https://www1.portal.example/promo/autumn.html", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void authorStripOpensAuthorAndMoreOpensHotMedia() {
        MainActivity main = openFindTab();
        Gallery strip = main.findViewById(R.id.hor_listview_hot);
        int pos = strip.getSelectedItemPosition();
        // The strip opens on the first author of the test data, whose name must also appear on the
        // author page opened below.
        assertEquals("小鹿美妆", ((TextView) strip.getSelectedView().findViewById(R.id.tv_media_name)).getText());

        strip.performItemClick(strip.getSelectedView(), pos, pos);
        MediaPersonActivity author = next(main, MediaPersonActivity.class);
        assertEquals("1", author.getIntent().getStringExtra("authorID"));
        assertEquals("小鹿美妆", ((TextView) author.findViewById(R.id.tv_author_name)).getText().toString());

        // The more link is a separate view from the strip; only the pos extra it passes is
        // checked.
        main.findViewById(R.id.re_see_more).performClick();
        MediaActivity media = next(main, MediaActivity.class);
        assertEquals(1, media.getIntent().getIntExtra("pos", 0));
    }

    @Test
    public void topTenOpensArticles() {
        MainActivity main = openFindTab();
        GridView topTen = main.findViewById(R.id.hor_gridView_topten);
        String shown = texts(topTen);
        assertTrue(shown, shown.contains("秋冬必备的五支丝绒口红"));

        // the most collected first: 烟酰胺到底怎么用 (1006)
        View cell = topTen.getChildAt(0);
        assertEquals("烟酰胺到底怎么用", ((TextView) cell.findViewById(R.id.tv_productname)).getText().toString());
        // The tap goes to the cell's image view rather than the grid item, and the started article
        // is tagged with eventFrom topten.
        cell.findViewById(R.id.iv_product_image).performClick();
        ArticleActivity article = next(main, ArticleActivity.class);
        assertEquals("topten", article.getIntent().getStringExtra("eventFrom"));
        assertEquals(1006, article.getIntent().getIntExtra("articleID", 0));
    }

    @Test
    public void specialTabLeadsToItsSpecialsWhichOpenSpecialHome() {
        MainActivity main = openFindTab();
        ListTabPageIndicator indicator = main.findViewById(R.id.findnew_indicator);
        ViewGroup tabRow = (ViewGroup) indicator.getChildAt(0);
        // Tab titles are expected in server order.
        assertEquals("美妆", ((TextView) tabRow.getChildAt(0)).getText().toString());
        assertEquals("生活", ((TextView) tabRow.getChildAt(1)).getText().toString());

        ListView list = main.findViewById(R.id.plv_find);
        tabRow.getChildAt(1).performClick();
        // Choosing the second tab scrolls the find list so its section is the first visible row;
        // that is position 4 in the test data, while the first tab lands on 3 in
        // SpecialHomeActivityTest.
        waitFor(() -> list.getFirstVisiblePosition() == 4);
        View row = list.getChildAt(0);
        String shown = texts(row);
        assertTrue(shown, shown.contains("家居好物") && shown.contains("穿搭指南"));

        ListView specials = row.findViewById(R.id.bk_item_list);
        // Child 1 of the nested list is the second special shown for this tab, which opens with id
        // 22.
        specials.getChildAt(1).findViewById(R.id.iv_pic).performClick();
        SpecialHomeActivity home = next(main, SpecialHomeActivity.class);
        assertEquals("22", home.getIntent().getStringExtra("secondarySpecialID"));
    }

    @Test
    public void searchBoxOpensSearch() {
        MainActivity main = openFindTab();
        main.findViewById(R.id.re_jump_search).performClick();
        // The returned activity is unused; finding the started search page is the whole check.
        next(main, SearchArticleOrAuthorsActivity.class);
    }
}
