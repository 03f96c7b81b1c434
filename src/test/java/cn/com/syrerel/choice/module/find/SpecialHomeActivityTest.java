/*
 * Opens a special's home through the find tab and checks two paths. The list must show the
 * introduction with its subscriber, author and article counts, and must stop paging when the
 * server has nothing more. Subscribing while logged out must first start LoginActivity for a
 * result and only complete once that result comes back as RESULT_OK. The subscribe button's state
 * is read through iconOf as the resource id its drawable was created from, and is compared with
 * the subscriptions the test server holds.
 */
package cn.com.syrerel.choice.module.find;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.widget.pageindicator.ListTabPageIndicator;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A special's home (专题主页): its introduction and articles, and subscribing behind the login
 * gate.
 */
public class SpecialHomeActivityTest extends AppTest {

    /** Find tab → first special tab → its first special, 口红试色 (11). */
    private static SpecialHomeActivity openLipstickSpecial() {
        MainActivity main = FindNewViewTest.openFindTab();
        ListTabPageIndicator indicator = main.findViewById(R.id.findnew_indicator);
        ((ViewGroup) indicator.getChildAt(0)).getChildAt(0).performClick();
        ListView find = main.findViewById(R.id.plv_find);
        // Position 3 is where the first special tab's section starts in the test data; the second
        // tab lands on 4.
        waitFor(() -> find.getFirstVisiblePosition() == 3);
        ListView specials = find.getChildAt(0).findViewById(R.id.bk_item_list);
        specials.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        SpecialHomeActivity home = next(main, SpecialHomeActivity.class);
        PullToRefreshListView list = home.findViewById(R.id.plv_specialhome);
        // The list stays hidden until its data arrives, so the wait checks both its visibility and
        // a known line of the introduction.
        waitFor(() -> list.getVisibility() == View.VISIBLE && texts(list).contains("每一支都上嘴试过"));
        return home;
    }

    private static int iconOf(Activity activity, int id) {
        // Robolectric records which resource a drawable was created from, so icon state is
        // compared as resource ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void introductionAndArticlesPaged() {
        SpecialHomeActivity home = openLipstickSpecial();
        PullToRefreshListView list = home.findViewById(R.id.plv_specialhome);
        String shown = texts(list);
        assertTrue(shown, shown.contains("口红试色") && shown.contains("1280人订阅")
                && shown.contains("1位作者") && shown.contains("文章（ 3 ）"));
        // The sum spells out the expected rows, with 3 matching the three articles named in the
        // header; the same 7 must hold after the footer click because the next page is empty.
        assertEquals(2 + 1 + 3 + 1, list.getCount());

        list.getmFooterView().performClick();
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2 + 1 + 3 + 1, list.getCount());
    }

    @Test
    public void subscribeAfterLoginThenUnsubscribe() {
        SpecialHomeActivity home = openLipstickSpecial();
        assertEquals(R.mipmap.special_subscribe_icon_circle, iconOf(home, R.id.iv_subscribe));

        // logged out: the login screen comes first, the subscription follows its success
        home.findViewById(R.id.iv_subscribe).performClick();
        // Logged out, the click starts LoginActivity for a result instead of subscribing, so the
        // intent is taken from the for-result queue.
        Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login is done before the result is delivered, so the subscription that follows the
        // result is made as a logged-in user.
        login("lily", "choice123");
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> "已成功订阅".equals(ShadowToast.getTextOfLatestToast()));
        // The server is checked under the same user key used in CollectionActivityTest, and 11 is
        // the special opened here.
        assertTrue(server.state().subscriptionsOf("10001").contains(11));
        assertEquals(R.mipmap.special_subscribe_checked_icon_top, iconOf(home, R.id.iv_subscribe));

        home.findViewById(R.id.iv_subscribe).performClick();
        // A second click while subscribed cancels the subscription, and the icon goes back to the
        // circle resource.
        waitFor(() -> "已取消订阅".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.state().subscriptionsOf("10001").contains(11));
        assertEquals(R.mipmap.special_subscribe_icon_circle, iconOf(home, R.id.iv_subscribe));
    }
}
