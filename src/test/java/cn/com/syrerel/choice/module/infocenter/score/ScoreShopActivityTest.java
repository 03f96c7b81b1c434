package cn.com.syrerel.choice.module.infocenter.score;

import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The score shop (ScoreShopActivity) from the first-login score popup: the popup shows the
 * points, its button opens the shop page the server names, and the shop leads to the tasks.
 */
public class ScoreShopActivityTest extends AppTest {

    private static final String LILY = "10001";

    @Before
    public void logIn() throws Exception {
        java.lang.reflect.Field last = UploadTaskUtils.class.getDeclaredField("lastGetAllTasksTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        login("lily", "choice123");
    }

    @Test
    public void firstLoginPopupOpensTheScoreShop() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // the start fetches the task ids; on the next return to the home screen the first-login
        // task is reported
        waitFor(() -> PreferencesUtils.getPreference(main, "taskID" + LILY, "首次登录悦选", -1) == 15);
        int before = server.state().user(LILY).score;
        home.pause().resume();
        waitFor(() -> popup() != null);
        assertEquals(before + 50, server.state().user(LILY).score);
        assertEquals("恭喜获得50积分",
                ((TextView) popup().getContentView().findViewById(R.id.tv_scoreTip)).getText().toString());

        popup().getContentView().findViewById(R.id.btn_score2Gift).performClick();
        ScoreShopActivity shop = next(main, ScoreShopActivity.class);
        WebView page = shop.findViewById(R.id.swv_content);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("https://mdata.portal.example/syrerel/choice/duiba/shop.jsp?uid=10001",
                shadowOf(page).getLastLoadedUrl());

        shop.findViewById(R.id.tv_earnScore).performClick();
        next(shop, TaskListActivity.class);

    }

    private static PopupWindow popup() {
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pw != null && pw.isShowing() ? pw : null;
    }
}
