/*
 * Covers the settings screen reached from the main screen: logging out, clearing the image cache,
 * the about page and the task list entry. Each test starts from mainScreen and logs in only where
 * the flow needs an account. Results are read from views, from the WebView's loaded data, or from
 * the file system. text is a small cast helper for reading a TextView under any root view.
 */
package cn.com.syrerel.choice.module.infocenter.setting;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.infocenter.login.AccountFlow;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.score.TaskListActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.AccountUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SettingActivity, opened from the drawer: log out, clear the cache, about us, the task list.
 */
public class SettingActivityTest extends AccountFlow {

    private static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    @Test
    public void logOutLeavesTheDrawerLoggedOut() {
        login("lily", "choice123");
        MainActivity main = mainScreen();
        openDrawer(main);
        // The drawer name comes from the logged-in profile. Waiting for it makes the later "点击登录"
        // check a real change.
        waitFor(() -> drawerName(main).equals("莉莉"));

        SettingActivity setting = logOutFromSettings(main);
        assertTrue(setting.isFinishing());
        assertFalse(AccountUtils.isLogin());
        // The already open drawer shows the logged-out label without reopening the main screen.
        assertEquals("点击登录", drawerName(main));
        // the avatar now leads to the login screen
        main.findViewById(R.id.iv_author_image).performClick();
        // next succeeding shows that the avatar tap started LoginActivity.
        next(main, LoginActivity.class);
    }

    @Test
    public void clearingTheCacheEmptiesTheImageCache() throws IOException {
        MainActivity main = mainScreen();
        // The file is placed where ImageLoader caches this URL, so the settings screen counts it
        // in the cache size without any download.
        File image = ImageLoader.getCache(main, "https://img.example/cover.jpg");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Two MiB of zeros is 2*1024*1024 bytes, shown as 2.0 megabytes. Only the prefix and
            // the M suffix are checked, not the exact digits.
            out.write(new byte[2 * 1024 * 1024]);
        }
        main.findViewById(R.id.tv_info_setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        String size = text(setting.getWindow().getDecorView(), R.id.tv_cache).getText().toString();
        assertTrue(size, size.startsWith("2.0") && size.endsWith("M"));

        setting.findViewById(R.id.rt_setting_clear_cache).performClick();
        // Clearing asks for confirmation, and only the dialog's positive button starts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> "清除缓存成功!".equals(ShadowToast.getTextOfLatestToast()));
        // After clearing, the size label reads 0.0M and the cached file itself is gone.
        assertEquals("0.0M", text(setting.getWindow().getDecorView(), R.id.tv_cache).getText().toString());
        assertFalse(image.exists());
    }

    @Test
    public void aboutUsShowsTheServersPage() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.tv_info_setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        setting.findViewById(R.id.rt_setting_about).performClick();
        AboutUsActivity about = next(setting, AboutUsActivity.class);

        assertEquals("关于我们", text(about.getWindow().getDecorView(), R.id.tv_normal_title).getText().toString());
        WebView page = about.findViewById(R.id.aboutus_webview);
        // The about text is put into the WebView as data with a base URL once it arrives, so the
        // test waits until that call is recorded.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("关于悦选") && html.contains("版本 v2.3.0"));
    }

    @Test
    public void theTaskListEntryShowsTheScoreTasks() {
        login("lily", "choice123");
        MainActivity main = mainScreen();
        main.findViewById(R.id.tv_info_setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        setting.findViewById(R.id.rlayout_taskList).performClick();
        TaskListActivity tasks = next(setting, TaskListActivity.class);
        View content = tasks.getWindow().getDecorView();
        // The task list is filled after it loads. One task title is waited for, and then a second
        // is checked on the same content.
        waitFor(() -> texts(content).contains("阅读文章"));
        assertTrue(texts(content).contains("完善个人信息"));
    }
}
