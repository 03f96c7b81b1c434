/*
 * Checks the full-screen H5 page opened from an activity row. A logged-in user starts the main
 * screen and taps the row from the activities tab. The page arrives through loadDataWithBaseURL;
 * its HTML, and a base URL carrying the terminal and the user's id, are checked. The share button
 * then opens ShareModifyActivity with the page's plain address and description.
 */
package cn.com.syrerel.choice.widget.webView;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.imofan.android.develop.sns.MFSnsShareContent;

import org.junit.Test;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.interaction.InteractionViewTest;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.wxapi.ShareModifyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen H5 page an activity row links to: the server's page, and its share button. */
public class FullScreenAdActivityTest extends AppTest {

    @Test
    public void linkedActivityPageLoadsAndShares() {
        // The login provides the uid 10001 the page address must carry.
        login("lily", "choice123");
        MainActivity main = start(MainActivity.class, new Intent());
        ListView list = InteractionViewTest.activitiesTab(main);
        // Waits until all five activity rows have loaded.
        waitFor(() -> InteractionViewTest.adapter(list).getCount() == 5);
        InteractionViewTest.row(list, "秋冬美妆季").performClick();
        FullScreenAdActivity page = next(main, FullScreenAdActivity.class);

        WebView web = page.findViewById(R.id.page_webview);
        // The page is fetched in the background and only then handed to the WebView, so this polls
        // until it has been loaded.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>秋冬美妆季</h1>"));
        // The page is asked for with the app's terminal and the user's id.
        String url = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl;
        // The base URL is the page address with a terminal query and the user's id appended.
        assertTrue(url, url.startsWith("https://www1.portal.example/promo/autumn.html?terminal=") && url.contains("&uid=10001"));
        View share = page.findViewById(R.id.img_share);
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        Intent sheet = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareModifyActivity.class.getName(), sheet.getComponent().getClassName());
        MFSnsShareContent content = (MFSnsShareContent) sheet.getSerializableExtra("content");
        // The shared address is the page address without the query the WebView loaded with.
        assertEquals("https://www1.portal.example/promo/autumn.html", content.getUrl());
        assertEquals("精选秋冬好物一次看完", content.getDescription());
    }
}
