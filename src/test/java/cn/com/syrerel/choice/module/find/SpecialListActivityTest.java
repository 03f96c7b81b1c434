/*
 * Walks from the daily feed to the special group list and then to one special's home. The test
 * scrolls the feed until a visible special label matches, checks the group's specials on the first
 * page, expects an empty second page to end paging with a toast, and checks that tapping a row
 * starts SpecialHomeActivity with that special's id.
 */
package cn.com.syrerel.choice.module.find;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The special group list (所有专题), reached from a special name on a row of the daily feed.
 */
public class SpecialListActivityTest extends AppTest {

    @Test
    public void specialNameInFeedListsTheGroupsSpecialsPaged() {
        MainActivity main = start(MainActivity.class, new Intent());
        ListView feed = main.findViewById(R.id.pLV_choice);
        // Waits until the feed holds more than six items before searching it.
        waitFor(() -> feed.getCount() > 6);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what the main screen started on its own (ads)
        }
        TextView special = specialNameInFeed(feed, "美妆 · BEAUTY");
        special.performClick();

        SpecialListActivity list = next(main, SpecialListActivity.class);
        assertEquals("1", list.getIntent().getStringExtra("specialID"));
        PullToRefreshListView rows = list.findViewById(R.id.plv_speciallist);
        waitFor(() -> rows.getVisibility() == View.VISIBLE && texts(rows).contains("护肤干货"));
        String shown = texts(rows);
        assertTrue(shown, shown.contains("美妆") && shown.contains("彩妆与护肤的一切")
                && shown.contains("口红试色"));

        // the next page is empty: the app says so and stops paging
        rows.getmFooterView().performClick();
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

        // a special opens its home
        rowShowing(rows, "口红试色").performClick();
        SpecialHomeActivity home = next(list, SpecialHomeActivity.class);
        assertEquals("11", home.getIntent().getStringExtra("secondarySpecialID"));
    }

    /**
     * Only rows laid out at the moment are searched, so a row scrolled off screen is not found.
     */
    private static View rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Scrolls the feed until a row shows the given special name. */
    private static TextView specialNameInFeed(ListView feed, String name) {
        // Only the rows laid out at the moment can be read, so each pass checks them and then
        // moves the selection to the next item, with at most one pass per item.
        for (int pos = 0; pos < feed.getCount(); pos++) {
            for (int i = 0; i < feed.getChildCount(); i++) {
                // Rows without this label view return null, and hidden labels are skipped.
                TextView tab = feed.getChildAt(i).findViewById(R.id.txt_icon);
                if (tab != null && tab.getVisibility() == View.VISIBLE && name.equals(tab.getText().toString())) {
                    return tab;
                }
            }
            feed.setSelection(pos);
            // Idling the main looper lets the list lay out the new selection before the next pass
            // reads its children.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no row shows " + name);
    }
}
