package cn.com.syrerel.choice.widget.webView;

import android.webkit.WebView;

import org.junit.Test;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;

import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.href;
import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.html;
import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.openFromTab;
import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.tap;
import static cn.com.syrerel.choice.module.interaction.InteractionDetailActivityTest.webViewLoads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app browser an http link of an activity page opens: back, forward, refresh and close.
 * Links inside it are loaded by the WebView itself, which the test does for it.
 */
public class FullScreenActivityTest extends AppTest {

    @Test
    public void rulesLinkOpensBrowserWithBackForwardRefreshAndClose() throws Exception {
        InteractionDetailActivity activity = openFromTab("周末彩妆小课堂");
        String rules = href(html(activity), "活动规则");
        assertTrue(tap(activity, rules));
        FullScreenActivity browser = next(activity, FullScreenActivity.class);
        WebView web = browser.findViewById(R.id.page_webview);
        assertEquals(rules, web.getUrl());
        shadowOf(web).pushEntryToHistory(rules); // the WebView's history, once the page is in

        // A link on the rules page: the app leaves it to the WebView, which loads it.
        String more = href(webViewLoads(rules), "秋冬美妆季");
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, more));
        web.loadUrl(more);
        shadowOf(web).pushEntryToHistory(more);

        browser.findViewById(R.id.app_pre_img).performClick();
        assertEquals(rules, web.getUrl());
        browser.findViewById(R.id.app_refresh_img).performClick();
        assertEquals(rules, shadowOf(web).getLastLoadedUrl());
        browser.findViewById(R.id.app_next_img).performClick();
        assertEquals(more, web.getUrl());

        // Close steps back through the pages, then leaves.
        while (web.canGoBack()) {
            browser.findViewById(R.id.app_close_img).performClick();
            assertFalse(browser.isFinishing());
        }
        assertEquals(rules, web.getUrl());
        browser.findViewById(R.id.app_close_img).performClick();
        assertTrue(browser.isFinishing());
    }
}
