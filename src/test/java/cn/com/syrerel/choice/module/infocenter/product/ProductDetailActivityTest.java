/*
 * Opens a product page by the path a user takes (drawer lists, list 彩妆, first product row) and
 * checks the page's HTML, seeding count and links against the test server. Setup leaves user 10001
 * with an empty default list plus list 8201 "彩妆" holding product 101. The test feeds links from
 * the HTML by hand into the WebView client's shouldOverrideUrlLoading. It then reads the effects
 * from the server's lists, the count view, toasts and started intents.
 */
package cn.com.syrerel.choice.module.infocenter.product;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.choice.InventoryListPopupWindow;
import cn.com.syrerel.choice.server.Store;
import cn.com.syrerel.choice.widget.webView.FullScreenAdActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product page (ProductDetailActivity) from a list: the server's page, unseeding and seeding
 * it into a chosen list, and its buy link.
 */
public class ProductDetailActivityTest extends AppTest {

    private static final String LILY = "10001";

    @Before
    public void listWithOneProduct() {
        List<Store.Inventory> lists = server.state().inventoriesOf(LILY);
        // Trims to the default list and empties it, so product 101 is only in 彩妆, which becomes
        // index 1.
        lists.subList(1, lists.size()).clear();
        lists.get(0).products.clear();
        Store.Inventory inv = new Store.Inventory();
        inv.listID = 8201;
        inv.title = "彩妆";
        inv.desc = "";
        inv.products.add(101);
        lists.add(inv);
        login("lily", "choice123");
    }

    @Test
    public void productPageUnseedsSeedsAndOpensItsShop() {
        ProductDetailActivity product = openProduct();
        ShadowWebView page = shadowOf((WebView) product.findViewById(R.id.swv_content));
        // The page is loaded with loadDataWithBaseURL, so the shadow records its data and base
        // URL; the wait covers the asynchronous fetch.
        waitFor(() -> page.getLastLoadDataWithBaseURL() != null);
        String html = page.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("丝绒哑光口红 #06") && html.contains("显白不拔干"));
        TextView count = product.findViewById(R.id.tv_seedingCount);
        assertEquals("327", count.getText().toString());
        // the page has loaded: the app asks for the product's seeding state
        WebView view = product.findViewById(R.id.swv_content);
        // The test calls the client's onPageFinished with the recorded base URL; the app answers
        // by loading a javascript:setGrassState( URL, seen as the last loaded URL.
        page.getWebViewClient().onPageFinished(view, page.getLastLoadDataWithBaseURL().baseUrl);
        waitFor(() -> String.valueOf(page.getLastLoadedUrl()).startsWith("javascript:setGrassState("));

        // seeded already: the seed button unseeds
        product.findViewById(R.id.iv_seeding).performClick();
        // Product 101 is already in 彩妆, so the button removes it: the server list loses 101 and
        // the count goes from 327 to 326.
        waitFor(() -> "已除草".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.state().inventoriesOf(LILY).get(1).products.contains(101));
        assertEquals("326", count.getText().toString());

        // the page's seed link asks for a list
        String seed = link(html, "pcladybrowser://follow-goods/[^\"]*");
        // The regex stops at the closing quote, so the capture is the full href.
        assertEquals("pcladybrowser://follow-goods/1/101", seed);
        // A true result means the client handled the link itself; the list picker popup then
        // appears, and the test waits for its 彩妆 row before clicking it.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, seed));
        waitFor(() -> InventoryListPopupWindow.pw_productList != null
                && InventoryListActivityTest.find(InventoryListPopupWindow.pw_productList.getContentView(), "彩妆") != null);
        InventoryListActivityTest.click(InventoryListPopupWindow.pw_productList.getContentView(), "彩妆");
        // The add toast is read through toastText, which also reads a toast built from a custom
        // view; the count goes back from 326 to 327.
        waitFor(() -> ProductListDetailActivityTest.toastText().contains("已加入彩妆"));
        assertTrue(server.state().inventoriesOf(LILY).get(1).products.contains(101));
        assertEquals("327", count.getText().toString());

        // buy link: the shop page in the full-screen browser
        String buy = link(html, "pcladybrowser://buy/[^\"]*");
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, buy));
        // The buy link starts FullScreenAdActivity with the shop URL in the "url" extra.
        Intent shop = shadowOf(product).getNextStartedActivity();
        assertEquals(FullScreenAdActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("https://shop.example/item/101", shop.getStringExtra("url"));
    }

    private ProductDetailActivity openProduct() {
        // The tapped row is the first one after the headers, getChildAt(getHeaderViewsCount()),
        // which is product 101. tap sends touch events rather than calling performClick.
        InventoryListActivity lists = InventoryListActivityTest.openMyLists();
        waitFor(() -> texts(lists.findViewById(R.id.plv_list)).contains("彩妆"));
        InventoryListActivityTest.click(lists.findViewById(R.id.plv_list), "彩妆");
        ProductListDetailActivity detail = next(lists, ProductListDetailActivity.class);
        ListView rows = detail.findViewById(R.id.plv_content);
        waitFor(() -> texts(rows).contains("丝绒哑光口红 #06"));
        ProductListDetailActivityTest.tap(rows.getChildAt(rows.getHeaderViewsCount()));
        return next(detail, ProductDetailActivity.class);
    }

    /** The first href in the page that matches. */
    private static String link(String html, String regex) {
        // The caller's regex is wrapped in href="(...)" so that group 1 is the URL without its
        // quotes. Only the first match is returned, and no match fails the test with the regex in
        // the message.
        Matcher m = Pattern.compile("href=\"(" + regex + ")\"").matcher(html);
        assertTrue("no link " + regex, m.find());
        return m.group(1);
    }
}
