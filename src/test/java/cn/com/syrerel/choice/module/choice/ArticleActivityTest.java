/*
 * Drives ArticleActivity the way a reader does: a MainActivity is started, a feed row is tapped,
 * and the started activity is resumed through the shared test base. Page links are fed straight to
 * the WebView's client, because no real page runs. Results are read from the UI, from toasts, from
 * the HTML given to the WebView, and from the replacement server's state. Most tests call page()
 * first, which waits until the article's HTML has arrived before any link is followed.
 */
package cn.com.syrerel.choice.module.choice;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.module.choice.viewpicture.SeePicActivity;
import cn.com.syrerel.choice.module.find.SpecialHomeActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.media.MediaPersonActivity;
import cn.com.syrerel.choice.module.infocenter.product.ProductDetailActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.module.infocenter.setting.BindMobileActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.PreferencesUtils;
import cn.com.syrerel.choice.widget.webView.FullScreenActivity;
import cn.com.syrerel.choice.wxapi.ShareModifyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading an article from the home feed (ArticleActivity) and what its page and bottom bar
 * offer: counts, collect, likes, quick comment, share, author QR code, products and links.
 */
public class ArticleActivityTest extends AppTest {

    /**
     * User id of the test account that login("lily", "choice123") signs in to, used to look up its
     * records in server state.
     */
    private static final String LILY = "10001";

    @Test
    public void readsTheArticlePageWithItsCounts() {
        // The article whose feed row reads "一周通勤"; its HTML is loaded with a base URL carrying
        // articleID=1003.
        ArticleActivity article = openFromFeed("一周通勤");

        String html = page(article);
        assertTrue(html.contains("<h1>一周通勤穿搭公式</h1>") && html.contains("照着穿了一周，同事都说好看"));
        assertTrue(shadowOf(web(article)).getLastLoadDataWithBaseURL().baseUrl.contains("articleID=1003"));
        // The collect count comes in after the page, so it is waited for; the comment count is
        // already in place by then.
        waitFor(() -> "27".equals(text(article, R.id.txt_collect)));
        assertEquals("1", text(article, R.id.txt_comment));
        assertEquals(View.VISIBLE, article.findViewById(R.id.rl_bottom).getVisibility());
    }

    @Test
    public void collectNeedsLoginThenCollectsAndUncollects() {
        ArticleActivity article = openFromFeed("干皮冬天的");
        page(article);

        article.findViewById(R.id.img_collect).performClick();
        // A logged-out tap on collect starts the login screen for a result instead of collecting.
        ShadowActivity.IntentForResult toLogin = shadowOf(article).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());

        // the login screen logs in and reports back; the tap that needed it is then completed
        login("lily", "choice123");
        // Handing back RESULT_OK plays the login screen's return, which completes the collect that
        // was held back: the count goes from 31 to 32.
        shadowOf(article).receiveResult(toLogin.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> "32".equals(text(article, R.id.txt_collect)) && lastToast().contains("收藏成功"));
        assertTrue(server.state().collectsOf(LILY).contains("1:1002"));
        assertEquals(R.mipmap.nav_support_icon_selected, iconOf(article.findViewById(R.id.img_collect)));

        article.findViewById(R.id.img_collect).performClick();
        // A second tap undoes it: the count drops back to 31 and the server no longer holds
        // "1:1002".
        waitFor(() -> "31".equals(text(article, R.id.txt_collect)));
        assertFalse(server.state().collectsOf(LILY).contains("1:1002"));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.nav_support_icon, iconOf(article.findViewById(R.id.img_collect)));
    }

    @Test
    public void likeAndDislikeChangeTheCountsAndTellThePage() {
        ArticleActivity article = openFromFeed("干皮冬天的");
        page(article);
        ShadowWebView webView = shadowOf(web(article));
        // Done by hand because no page really loads; after finishing, the activity sends the page
        // its current vote counts, pershow(18,1).
        pageFinished(article);
        waitFor(() -> "javascript:pershow(18,1)".equals(webView.getLastLoadedUrl()));

        follow(article, "pcladybrowser://zan");
        // A like raises the support count from 18 to 19 and calls operate(0,19,1) on the page. The
        // server's supportState answer must agree.
        waitFor(() -> "javascript:operate(0,19,1)".equals(webView.getLastLoadedUrl()));
        assertEquals("态度已表达", ShadowToast.getTextOfLatestToast());
        String counts = get("/x/choice-choice/app/supportState.jsp?ID=1002&type=1");
        assertTrue(counts, counts.contains("\"supportCount\":\"19\""));

        // the other button replaces the vote
        follow(article, "pcladybrowser://cai");
        // A dislike after the like moves the vote: support goes back to 18, opposition goes from 1
        // to 2, and the page receives operate(1,18,2).
        waitFor(() -> "javascript:operate(1,18,2)".equals(webView.getLastLoadedUrl()));
        counts = get("/x/choice-choice/app/supportState.jsp?ID=1002&type=1");
        assertTrue(counts, counts.contains("\"supportCount\":\"18\"") && counts.contains("\"opposeCount\":\"2\""));
    }

    @Test
    public void quickCommentNeedsLoginAndABoundPhone() {
        ArticleActivity article = openFromFeed("干皮冬天的");
        page(article);
        article.findViewById(R.id.et_content).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(article).getNextStartedActivityForResult();
        // The login screen is started with SENDCOMMENT as its request code, and the comment box
        // stays hidden.
        assertEquals(ArticleActivity.SENDCOMMENT, toLogin.requestCode);
        assertEquals(View.GONE, article.findViewById(R.id.rlayout_comment).getVisibility());

        // log in with QQ on the login screen: the account has no phone number yet
        LoginActivity login = start(LoginActivity.class, toLogin.intent);
        login.findViewById(R.id.iv_qq_login).performClick();
        // The iv_qq_login button logs in an account that has no phone number, so after it the
        // comment tap asks for a phone binding instead of opening the box.
        waitFor(() -> AccountUtils.isLogin());

        article.findViewById(R.id.et_content).performClick();
        waitFor(() -> "请先绑定手机号，再进行下一步操作".equals(ShadowToast.getTextOfLatestToast()));
        next(article, BindMobileActivity.class);
        assertEquals(View.GONE, article.findViewById(R.id.rlayout_comment).getVisibility());
    }

    @Test
    public void quickCommentIsStoredAndCounted() {
        login("lily", "choice123");
        ArticleActivity article = openFromFeed("干皮冬天的");
        page(article);

        article.findViewById(R.id.et_content).performClick();
        waitFor(() -> article.findViewById(R.id.rlayout_comment).getVisibility() == View.VISIBLE);
        EditText input = article.findViewById(R.id.et_commentContent);
        input.setText("干皮亲测有效");
        article.findViewById(R.id.tv_send).performClick();

        // Waits until the server holds exactly one comment on article 1002 and the on-screen count
        // reads "1". Then it checks the text and the author id, and that the input was cleared
        // after sending.
        waitFor(() -> server.state().commentsOf("article", "1002").size() == 1 && "1".equals(text(article, R.id.txt_comment)));
        assertEquals("干皮亲测有效", server.state().commentsOf("article", "1002").get(0).content);
        assertEquals(LILY, server.state().commentsOf("article", "1002").get(0).userId);
        assertEquals("", input.getText().toString());
    }

    @Test
    public void emojiInTheQuickCommentIsRefused() {
        login("lily", "choice123");
        ArticleActivity article = openFromFeed("干皮冬天的");
        page(article);
        article.findViewById(R.id.et_content).performClick();
        waitFor(() -> article.findViewById(R.id.rlayout_comment).getVisibility() == View.VISIBLE);

        EditText input = article.findViewById(R.id.et_commentContent);
        // The text ends in a surrogate pair. The refusal happens as soon as the text is set: a
        // toast is shown and only "好看" stays in the box.
        input.setText("好看\uD83D\uDE00");
        assertEquals("不支持emoji表情", ShadowToast.getTextOfLatestToast());
        assertEquals("好看", input.getText().toString());
    }

    @Test
    public void shareGoesThroughTheShareSheetAndEarnsTheShareTask() {
        login("lily", "choice123");
        MainActivity main = start(MainActivity.class, new Intent());
        // as the login screen does after logging in: fetch the task list
        UploadTaskUtils.getAllTasks(main, false);
        // The share task's id must be stored under "taskID" plus the user id before sharing;
        // otherwise the share earns no score.
        waitFor(() -> PreferencesUtils.getPreference(main, "taskID" + LILY, "分享内容", -1) == 4);
        ArticleActivity article = openFromFeed(main, "干皮冬天的");
        page(article);
        // Score read from the server before sharing, so only the +3 earned by this share is
        // checked.
        int score = server.state().user(LILY).score;

        article.findViewById(R.id.img_share).performClick();
        ShareModifyActivity sheet = next(article, ShareModifyActivity.class);
        sheet.findViewById(R.id.imofan_share_weixin).performClick();

        // The score toast uses its own view, so lastToast() reads its texts. Both the success text
        // and "+3" must be in it.
        waitFor(() -> lastToast().contains("分享成功"));
        assertTrue(lastToast(), lastToast().contains("+3"));
        assertEquals(score + 3, server.state().user(LILY).score);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void authorQrCodeSavesTheImageAndCopiesTheWeChatId() throws Exception {
        ArticleActivity article = openFromFeed("干皮冬天的");
        page(article);

        follow(article, "pcladybrowser://openqrcode");
        PopupWindow qr = shadowOf(article.getApplication()).getLatestPopupWindow();
        assertTrue(qr.isShowing());
        // the author's QR picture comes from the server (Picasso hands it over after a short delay)
        ImageView shown = qr.getContentView().findViewById(R.id.iv_qrcode);
        // advanceUntil moves the clock forward while waiting, since the picture is set only after
        // a delayed post.
        advanceUntil(() -> shown.getDrawable() != null);
        qr.getContentView().findViewById(R.id.tv_copyWX).performClick();
        ClipboardManager clipboard = (ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kiki_skin", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        // Copying the ID closes the popup, so a second open is needed before the save can be
        // tested.
        assertFalse(qr.isShowing());

        follow(article, "pcladybrowser://openqrcode");
        PopupWindow again = shadowOf(article.getApplication()).getLatestPopupWindow();
        View code = again.getContentView().findViewById(R.id.iv_qrcode);
        // Waits until the code view has been laid out; saving needs the view's size to be greater
        // than zero.
        waitFor(() -> code.getWidth() > 0);
        again.getContentView().findViewById(R.id.tv_saveQRCode).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = Env.userPic.listFiles();
        // Exactly one non-empty file is expected in the user picture folder after the save.
        assertTrue(saved != null && saved.length == 1 && saved[0].length() > 0);
        // the saved picture is the author's QR picture from the server
        try (InputStream in = new URL(server.url() + "/img/qr-author-4.png").openStream();
             InputStream file = new FileInputStream(saved[0])) {
            int expected = centre(BitmapFactory.decodeStream(in));
            int got = centre(BitmapFactory.decodeStream(file));
            // The centre pixels may differ by up to 8 per channel, allowing for re-encoding when
            // the picture is saved.
            assertEquals(Color.red(expected), Color.red(got), 8);
            assertEquals(Color.green(expected), Color.green(got), 8);
            assertEquals(Color.blue(expected), Color.blue(got), 8);
        }
    }

    @Test
    public void growGrassFromThePageAndFromTheProductList() {
        login("lily", "choice123");
        ArticleActivity article = openFromFeed("干皮冬天的");
        page(article);
        ShadowWebView webView = shadowOf(web(article));
        // the reader's lists arrive while the page is read
        long opened = System.currentTimeMillis();
        // Waits one second of wall-clock time while the main looper keeps idling, so the reader's
        // lists have loaded before the first 种草.
        waitFor(() -> System.currentTimeMillis() - opened > 1000);

        // the page's 种草 link: pick the list, the server holds it, the page is told
        follow(article, "pcladybrowser://follow-goods/1/102");
        ChoiceViewTest.pickList("默认清单");
        // After a list is picked, the page is told that product 102 is now on it
        // (setProductState(102,1)), and the first list on the server must hold 102.
        waitFor(() -> "javascript:setProductState(102,1)".equals(webView.getLastLoadedUrl()));
        assertTrue(server.state().inventoriesOf(LILY).get(0).products.contains(102));
        waitFor(() -> lastToast().contains("已加入默认清单"));

        // the page script has turned the link into 除草
        tap(article, "pcladybrowser://follow-goods/0/102");
        waitFor(() -> "javascript:setProductState(102,0)".equals(webView.getLastLoadedUrl()));
        assertEquals("已除草", ShadowToast.getTextOfLatestToast());
        assertFalse(server.state().inventoriesOf(LILY).get(0).products.contains(102));

        // all products of the article in the list popup
        follow(article, "pcladybrowser://goodsList");
        waitFor(() -> ProductListPopupWindow.pw_productList != null);
        View products = ProductListPopupWindow.pw_productList.getContentView();
        // The article has two products. The first row starts at 188 people and rises to 189 once
        // product 103 is added from the popup.
        assertEquals("单品（2）", ((TextView) products.findViewById(R.id.tv_productTotal)).getText().toString());
        ListView list = products.findViewById(R.id.lv_productList);
        View row = list.getAdapter().getView(0, null, list);
        String rowTexts = texts(row);
        assertTrue(rowTexts, rowTexts.contains("烟酰胺精华 30ml") && rowTexts.contains("188人已种"));
        row.findViewById(R.id.iv_rightProductState).performClick();
        ChoiceViewTest.pickList("默认清单");
        waitFor(() -> texts(row).contains("189人已种"));
        assertTrue(server.state().inventoriesOf(LILY).get(0).products.contains(103));
    }

    @Test
    public void linksInThePageOpenTheirScreens() {
        ArticleActivity article = openFromFeed("干皮冬天的");
        page(article);

        // Each link must start its screen with the id from the link in its extra. Plain https
        // links open FullScreenActivity with the URL unchanged.
        follow(article, "pcladybrowser://authorIndex/4");
        assertEquals("4", next(article, MediaPersonActivity.class).getIntent().getStringExtra("authorID"));
        follow(article, "pcladybrowser://tagArticle/2");
        assertEquals("2", next(article, ArticleLabelActivity.class).getIntent().getStringExtra("tagId"));
        follow(article, "pcladybrowser://specialIndex/12");
        assertEquals("12", next(article, SpecialHomeActivity.class).getIntent().getStringExtra("secondarySpecialID"));
        follow(article, "pcladybrowser://goods-info/102");
        assertEquals(102, next(article, ProductDetailActivity.class).getIntent().getIntExtra("productID", 0));
        follow(article, "https://www1.portal.example/promo/autumn.html");
        assertEquals("https://www1.portal.example/promo/autumn.html",
                next(article, FullScreenActivity.class).getIntent().getStringExtra("url"));
        follow(article, "pcladybrowser://commonWebView/0/1006");
        assertEquals(1006, next(article, ArticleActivity.class).getIntent().getIntExtra("articleID", 0));
    }

    @Test
    public void albumLinkOpensThePictures() {
        ArticleActivity article = openFromFeed("干皮冬天的");
        page(article);

        follow(article, "pcladybrowser://album-photo/0");
        SeePicActivity pictures = next(article, SeePicActivity.class);
        // The album holds one picture, so the index reads "1/1".
        assertEquals("1/1", text(pictures, R.id.tv_index));
    }

    // ---- helpers ----


    private ArticleActivity openFromFeed(String title) {
        // Starts a fresh MainActivity each time; the shared-MainActivity variant is used where the
        // home screen must first fetch the task list.
        return openFromFeed(start(MainActivity.class, new Intent()), title);
    }

    /** Taps the feed row with this title, as a reader does, and opens the article. */
    private ArticleActivity openFromFeed(MainActivity main, String title) {
        feedRow(main, title).findViewById(R.id.rlayout_articleContainer).performClick();
        // next() fails the test unless the activity the feed started last is an ArticleActivity,
        // and it creates and resumes that activity.
        return next(main, ArticleActivity.class);
    }

    private static WebView web(Activity article) {
        return article.findViewById(R.id.webView);
    }

    /** The HTML the article's WebView was given, once the server has answered. */
    private static String page(ArticleActivity article) {
        ShadowWebView webView = shadowOf(web(article));
        // The activity loads its HTML through loadDataWithBaseURL, so the last such call is polled
        // until the server's answer has been turned into a page.
        waitFor(() -> webView.getLastLoadDataWithBaseURL() != null);
        return webView.getLastLoadDataWithBaseURL().data;
    }

    /** The WebView tells its client the page has finished loading, as Android does. */
    private static void pageFinished(ArticleActivity article) {
        WebView webView = web(article);
        // Hands the client the base URL of the last loaded data, which is the URL the activity
        // itself gave the page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
    }

    private static int centre(Bitmap bitmap) {
        // The middle pixel is compared, so a border or padding added around the picture does not
        // affect the result.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** A tap on a link of the page: the WebView hands it to its client. */
    private static void follow(ArticleActivity article, String link) {
        // Checks that the page really carries this href before tapping it, so a link the page does
        // not offer cannot pass.
        assertTrue("page has no link " + link, page(article).contains("href=\"" + link + "\""));
        tap(article, link);
    }

    private static void tap(ArticleActivity article, String link) {
        WebView webView = web(article);
        // The client must return true, meaning the app handled the link itself instead of letting
        // the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
    }

    /** The text of the last toast, plain or with its own view (the score toasts). */
    private static String lastToast() {
        // An empty string when no toast was shown yet, so contains() checks in waitFor fail
        // quietly instead of throwing.
        if (ShadowToast.getLatestToast() == null) {
            return "";
        }
        View view = ShadowToast.getLatestToast().getView();
        // Toasts with their own view are read through all their visible texts. For plain toasts,
        // String.valueOf turns a null text into "null" rather than throwing.
        return view != null ? texts(view) : String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int iconOf(View image) {
        // Compares the resource the current drawable was created from, which tells the selected
        // icon from the normal one.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static String get(String path) {
        try {
            // Reads straight from the replacement server, without going through the app, so the
            // counts checked are the server's own. Any failure becomes an AssertionError.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
