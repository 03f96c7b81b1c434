/*
 * Checks the collection screen opened from the drawer. While logged out, the drawer entry starts
 * LoginActivity for a result and passes CollectionActivity as its class extra. After logging in
 * and collecting one article and one activity through CollectUtil, a new main screen opens the
 * collection. Each tab's list is found by the type of its adapter. Rows must open ArticleActivity
 * or InteractionDetailActivity, and tapping an activity's collect count must remove the activity
 * on the server and from the list.
 */
package cn.com.syrerel.choice.module.infocenter.collect;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.CollectUtil;

import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.advance;
import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My collection from the drawer: the login gate, the articles tab and the activities tab from
 * the server, and uncollecting an activity there.
 */
public class CollectionActivityTest extends AppTest {

    @Test
    public void drawerCollectionShowsBothTabsAndUncollects() {
        MainActivity main = start(MainActivity.class, new Intent());
        openDrawer(main);
        main.findViewById(R.id.rt_info_collection).performClick();
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals(CollectionActivity.class, gate.intent.getSerializableExtra("class"));

        // Logged in, with an article and an activity collected earlier.
        login("lily", "choice123");
        collect("1002", 1);
        collect("2003", 2);
        // The collect calls report back later, so the server is polled until both entries exist
        // before the screen is opened.
        waitFor(() -> server.state().collectsOf("10001").size() == 2);
        // The collection is opened again from a new main screen started after the login.
        main = start(MainActivity.class, new Intent());
        openDrawer(main);
        main.findViewById(R.id.rt_info_collection).performClick();
        CollectionActivity collection = next(main, CollectionActivity.class);
        ListView articles = list(collection, ArticleAdapter.class);
        ListView activities = list(collection, ActivityAdapter.class);
        advance(600); // the articles tab refreshes half a second after it shows
        // The two tabs load separately, so both adapters are awaited.
        waitFor(() -> adapter(articles).getCount() == 1 && adapter(activities).getCount() == 1);
        assertTrue(texts(articles).contains("干皮冬天的保湿三步"));

        // Position and child index 2 include the list's header views, so both point at the single
        // article row.
        articles.performItemClick(articles.getChildAt(2), 2, 2);
        assertEquals(1002, next(collection, ArticleActivity.class).getIntent().getIntExtra("articleID", 0));

        ((ViewPager) collection.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // The row is built directly from the adapter, so its clicks go through the listeners that
        // the adapter sets.
        View row = adapter(activities).getView(0, null, activities);
        assertTrue(texts(row).contains("周末彩妆小课堂"));
        row.performClick();
        Intent open = shadowOf(collection).getNextStartedActivity();
        assertEquals(InteractionDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2003", open.getStringExtra("activityID"));
        assertEquals(6, open.getIntExtra("type", 0));

        // Tapping the count uncollects: after the toast the server no longer holds the activity's
        // entry and the adapter is empty.
        row.findViewById(R.id.tv_activityCollectNum).performClick();
        waitFor(() -> toasted("取消收藏成功"));
        assertFalse(server.state().collectsOf("10001").contains("2:2003"));
        assertEquals(0, adapter(activities).getCount());
    }


    /** Collects through the app's own call, as a star tapped earlier did. */
    private static void collect(String id, int type) {
        // Only onFailure is overridden, and it fails the test with the message it receives.
        CollectUtil.collect(id, type, 1, new CollectUtil.OnCollectResult() {
            @Override
            public void onFailure(int status, String msg) {
                throw new AssertionError(msg);
            }
        });
    }

    /** The tab's list, told apart by the adapter it shows. */
    private static ListView list(CollectionActivity collection, Class<?> adapterClass) {
        ViewGroup pager = collection.findViewById(R.id.viewPager);
        // Every page of the pager holds a list with the same id, so the adapter class is what
        // tells them apart.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.list_view);
            if (adapterClass.isInstance(adapter(list))) {
                return list;
            }
        }
        throw new AssertionError("no tab with " + adapterClass.getSimpleName());
    }

    private static ListAdapter adapter(ListView list) {
        // The lists carry header or footer views, so the app's own adapter is unwrapped from the
        // HeaderViewListAdapter around it.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
