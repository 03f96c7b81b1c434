/*
 * Opens a tag's article list by tapping the "平价" tag on a feed row and checks the header name, the
 * order of the articles, and that there are five. It then pages past the end, expecting the
 * no-more-data toast with the count unchanged, and taps an article to check the article id passed
 * on. position finds an article by title but returns its index only when the rendered row shows
 * that title, so waiting on it also waits for the rows to be drawn; articles counts only Article
 * items.
 */
package cn.com.syrerel.choice.module.choice;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.Article;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A tag's article list (ArticleLabelActivity), opened from a tag on a feed row.
 */
public class ArticleLabelActivityTest extends AppTest {

    @Test
    public void tagShowsItsArticlesPagedAndOpensThem() {
        MainActivity main = start(MainActivity.class, new Intent());
        ChoiceViewTest.tapTag(feedRow(main, "平价口红"), "平价");
        ArticleLabelActivity label = next(main, ArticleLabelActivity.class);

        PullToRefreshListView list = label.findViewById(R.id.pLV_label);
        // Waits until the oldest of the tag's articles is in the list, so the first page is in.
        waitFor(() -> position(list, "胶囊衣橱入门") >= 0);
        assertEquals("平价", ((TextView) label.findViewById(R.id.tv_author_name)).getText().toString());
        // the tag's five articles, newest first
        assertTrue(position(list, "秋冬必备的五支丝绒口红") < position(list, "让房间变香的小物"));
        assertEquals(5, articles(list));

        // the next page is empty: paging ends with the app's message
        list.getmFooterView().performClick();
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, articles(list));

        int at = position(list, "化妆台收纳的三个原则");
        // Clicks the row with its rendered view, position and id, as a real tap on it would.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
        assertEquals(1004, next(label, ArticleActivity.class).getIntent().getIntExtra("articleID", 0));
    }

    private static int position(PullToRefreshListView list, String title) {
        ListAdapter rows = list.getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Article && title.equals(((Article) rows.getItem(i)).getTitle())) {
                // An article whose rendered row lacks the title gives -1, so callers keep waiting.
                return texts(rows.getView(i, null, list)).contains(title) ? i : -1;
            }
        }
        return -1;
    }

    private static int articles(PullToRefreshListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items that are not Article are left out of the count.
            if (list.getAdapter().getItem(i) instanceof Article) {
                n++;
            }
        }
        return n;
    }
}
