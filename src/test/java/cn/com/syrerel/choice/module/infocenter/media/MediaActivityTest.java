/*
 * Opens the self-media screen from the find tab's "more" and checks its two pages, which are
 * fragments in a ViewPager, each holding its own list. openMedia, listOf and rowShowing find the
 * screen, a page's list and a visible row. items reads the adapter items, in which letter headers
 * are Strings and authors are AllMedia.Authors. The first test checks the starting page, the order
 * of the A–Z list and that touching the letter index scrolls to a group. The second opens an
 * author from the hot list and checks the author's articles and products.
 */
package cn.com.syrerel.choice.module.infocenter.media;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.find.FindNewViewTest;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.widget.FancyIndexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The self-media list (自媒体) from the find tab's "more": the hot list, the A–Z list with its
 * letter index, and an author's page with the author's articles and products.
 */
public class MediaActivityTest extends AppTest {

    private static MediaActivity openMedia() {
        MainActivity main = FindNewViewTest.openFindTab();
        main.findViewById(R.id.re_see_more).performClick();
        return next(main, MediaActivity.class);
    }

    /**
     * Both pages' lists are read through the same id, so the fragment is found by class among
     * those the fragment manager holds. Throws an AssertionError naming the class when no fragment
     * matches.
     */
    private static <T extends Fragment> ListView listOf(MediaActivity media, Class<T> cls) {
        for (Fragment f : media.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView().findViewById(R.id.ptr_content);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Only children that are laid out are searched, so a row scrolled off screen is reported as
     * missing, along with the text the list does show.
     */
    private static View rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** The list items as shown: letters and author names. */
    private static String items(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Header and footer views are skipped, so only adapter items are read; for example, with
        // one header and ten items, i runs from 1 to 10.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            Object item = list.getItemAtPosition(i);
            sb.append(item instanceof String ? item : ((cn.com.syrerel.choice.model.AllMedia.Authors) item).getAuthorName()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void hotListAndLetterIndexedList() {
        MediaActivity media = openMedia();
        ViewPager pager = media.findViewById(R.id.vp_content);
        // The pager starts on page 1, the hot list; page 0 is the full A–Z list.
        assertEquals(1, pager.getCurrentItem());
        ListView hot = listOf(media, HotMediaFragment.class);
        waitFor(() -> texts(hot).contains("Kiki护肤笔记"));
        String shown = texts(hot);
        assertTrue(shown, shown.contains("小鹿美妆") && shown.contains("Ann的衣橱"));
        // The hot list leaves out some authors that the full list shows.
        assertFalse(shown, shown.contains("生活研究所"));

        media.findViewById(R.id.tv_allMedia).performClick();
        assertEquals(0, pager.getCurrentItem());
        ListView all = listOf(media, AllMediaFragment.class);
        waitFor(() -> all.getCount() > 3);
        // A letter header comes before each group, so seven authors under seven letters make
        // fourteen items.
        assertEquals("A Ann的衣橱 H 好物研究社 K Kiki护肤笔记 L Lucy的穿搭笔记 M 美妆笔记本 S 生活研究所 X 小鹿美妆",
                items(all));

        // touching S in the index brings the S group to the top
        FancyIndexer index = (FancyIndexer) ((View) all.getParent()).findViewById(R.id.fancyIndexer);
        assertEquals(View.VISIBLE, index.getVisibility());
        float density = media.getResources().getDisplayMetrics().density;
        // Takes the index to spread its seven letters evenly between a 10dp margin at the top and
        // one at the bottom; 5.5 letter heights down is the middle of the sixth slot, S. For
        // example, with density 1 and height 300, y = 10 + 280 / 7 * 5.5 = 230.
        float y = 10 * density + (index.getHeight() - 20 * density) / 7 * 5.5f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point select the letter under y; x = 5 lies near the
        // index's left edge.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        // S is at item 10 after the headers: A, Ann的衣橱, H, 好物研究社, K, Kiki护肤笔记, L, Lucy的穿搭笔记, M and
        // 美妆笔记本 fill items 0 to 9.
        waitFor(() -> all.getFirstVisiblePosition() == all.getHeaderViewsCount() + 10);
        assertEquals("S", ((TextView) all.getChildAt(0).findViewById(R.id.tv_letter)).getText().toString());

        rowShowing(all, "生活研究所").performClick();
        MediaPersonActivity author = next(media, MediaPersonActivity.class);
        // The author ID travels as a String extra, not an int.
        assertEquals("3", author.getIntent().getStringExtra("authorID"));
    }

    @Test
    public void authorPageShowsArticlesAndProducts() {
        MediaActivity media = openMedia();
        ListView hot = listOf(media, HotMediaFragment.class);
        waitFor(() -> texts(hot).contains("Kiki护肤笔记"));
        rowShowing(hot, "Kiki护肤笔记").performClick();

        MediaPersonActivity author = next(media, MediaPersonActivity.class);
        assertEquals("Kiki护肤笔记", ((TextView) author.findViewById(R.id.tv_author_name)).getText().toString());
        assertEquals("成分党护肤，拒绝智商税", ((TextView) author.findViewById(R.id.tv_activityDesc)).getText().toString());
        ListView articles = author.findViewById(R.id.ptr_content);
        waitFor(() -> texts(articles).contains("干皮冬天的保湿三步"));
        // The articles list shows its article count in its text, three here.
        assertTrue(texts(articles), texts(articles).contains("文章（3）"));

        author.findViewById(R.id.tv_product).performClick();
        // The products tab shows a second list, ptr_products, in the same activity.
        ListView products = author.findViewById(R.id.ptr_products);
        waitFor(() -> texts(products).contains("水光保湿面霜 50ml"));
        assertTrue(texts(products), texts(products).contains("推荐（2）") && texts(products).contains("烟酰胺精华 30ml"));
    }
}
