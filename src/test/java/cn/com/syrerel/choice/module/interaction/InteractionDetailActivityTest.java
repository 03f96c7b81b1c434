package cn.com.syrerel.choice.module.interaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.imofan.android.develop.sns.MFSnsShareContent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.choice.ArticleCommentActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.setting.BindMobileActivity;
import cn.com.syrerel.choice.module.interaction.avatar.PhoneAlbum;
import cn.com.syrerel.choice.module.interaction.avatar.PhotoPreViewActivity;
import cn.com.syrerel.choice.module.interaction.avatar.PhotosUploadAdapter;
import cn.com.syrerel.choice.module.interaction.avatar.SysAlbumDetailActivity;
import cn.com.syrerel.choice.module.interaction.avatar.SystemAlbumListActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.server.Store;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.wxapi.ShareModifyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An activity's page (InteractionDetailActivity), opened from the activities tab: voting, joining
 * (straight, with the form, full), commenting with album photos, replying to a floor, the comment
 * list, collecting and sharing. The page's links are tapped through its WebViewClient.
 */
public class InteractionDetailActivityTest extends AppTest {

    @After
    public void clearSignups() {
        server.state().signupsOf("2003").clear();
        server.state().signupsOf("2004").clear();
    }

    @Test
    public void voteNeedsLoginAnOptionAndReachesServer() throws Exception {
        InteractionDetailActivity page = openFromTab("秋冬口红色号大投票");
        tap(page, href(html(page), "投票"));
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        login("lily", "choice123");
        page = openFromTab("秋冬口红色号大投票");
        String html = html(page);
        assertTrue(tap(page, href(html, "投票")));
        assertEquals("未选择选项", ShadowToast.getTextOfLatestToast());

        // The option link is the page's own: the app lets the WebView load it.
        String option = URI.create(baseUrl(page)).resolve(href(html, "豆沙色")).toString();
        assertFalse(tap(page, option));
        String result = webViewLoads(option);
        assertTrue(result, result.contains("豆沙色：<span id=\"option-1\">1</span>票"));
        assertEquals(Integer.valueOf(1), server.state().votesOf("2001").get("user:10001"));
    }

    @Test
    public void joinTrialNeedsLoginAndPhoneThenSignsUpAtOnce() {
        InteractionDetailActivity page = openFromTab("澄肌水光面霜试用");
        tap(page, "pcladybrowser://join/0");
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        login("lily", "choice123");
        InteractionDetailActivity again = openFromTab("澄肌水光面霜试用");
        // An account without a phone number is sent to bind one first.
        Store.User lily = server.state().user("10001");
        lily.phone = "";
        try {
            tap(again, href(html(again), "申请试用"));
            waitFor(() -> toasted("请先绑定手机号，再进行下一步操作"));
            assertEquals(BindMobileActivity.class.getName(),
                    shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        } finally {
            lily.phone = "13800138001";
        }
        assertTrue(tap(again, href(html(again), "申请试用")));
        waitFor(() -> server.state().signupsOf("2004").containsKey("10001"));
        waitFor(() -> popupText().contains("试用名单将在活动结束后公布"));
        assertTrue(popupText().contains("申请成功"));
        assertEquals("javascript:setIsSignUp()", shadowOf(webView(again)).getLastLoadedUrl());
    }

    @Test
    public void joinFullActivityGetsMessage() {
        for (String other : Arrays.asList("20001", "20002", "20003")) {
            server.state().signupsOf("2004").put(other, new HashMap<>());
        }
        login("lily", "choice123");
        InteractionDetailActivity page = openFromTab("澄肌水光面霜试用");
        tap(page, "pcladybrowser://join/0");
        waitFor(() -> toasted("名额已满，去看看其它活动吧"));
        assertEquals("javascript:setJoinDisable()", shadowOf(webView(page)).getLastLoadedUrl());
        assertFalse(server.state().signupsOf("2004").containsKey("10001"));
    }

    @Test
    public void joinWithFormChecksSexAndSendsTheForm() {
        login("lily", "choice123");
        InteractionDetailActivity page = openFromTab("周末彩妆小课堂");
        tap(page, href(html(page), "立即报名"));
        waitFor(() -> popup() != null && popup().getContentView().findViewById(R.id.llayout_content) != null);
        View form = popup().getContentView();
        LinearLayout fields = form.findViewById(R.id.llayout_content);
        assertEquals(3, fields.getChildCount());
        assertEquals("性别", ((EditText) fields.getChildAt(2)).getHint().toString());
        ((EditText) fields.getChildAt(0)).setText("莉莉");
        ((EditText) fields.getChildAt(1)).setText("13800138001");
        ((EditText) fields.getChildAt(2)).setText("F");
        form.findViewById(R.id.tv_finish).performClick();
        assertEquals("性别只能为男或者女", ShadowToast.getTextOfLatestToast());

        ((EditText) fields.getChildAt(2)).setText("女");
        form.findViewById(R.id.tv_finish).performClick();
        waitFor(() -> server.state().signupsOf("2003").containsKey("10001"));
        Map<String, String> answers = server.state().signupsOf("2003").get("10001");
        assertEquals("莉莉", answers.get("name"));
        assertEquals("13800138001", answers.get("phone"));
        assertEquals("2", answers.get("sex"));
        waitFor(() -> popupText().contains("报名成功，我们会短信通知你上课地点"));
        // opened again, the page shows the sign-up, not the copy cached before it
        href(html(openFromTab("周末彩妆小课堂")), "已报名");
    }

    @Test
    public void commentWithAlbumPhotosIsUploadedAndListed() throws Exception {
        List<String> photos = PhoneAlbum.addPhotos(RuntimeEnvironment.getApplication(), "Camera", 3);
        login("lily", "choice123");
        InteractionDetailActivity page = openFromTab("化妆台改造话题");
        // Logged in with a phone: the writer opens (under Robolectric no keyboard resizes the
        // window, so the page's layout listener folds it again; its fields stay usable).
        page.findViewById(R.id.et_content).performClick();
        advance(3000);
        assertNull(shadowOf(page).peekNextStartedActivity());
        ((EditText) page.findViewById(R.id.et_replyOrCommentContent)).setText("收纳前后对比");

        // + → 从相册选择 → the album opens its newest bucket; two photos ticked, previewed, done
        page.findViewById(R.id.iv_select_images).performClick();
        popup().getContentView().findViewById(R.id.tv_fromAlbum).performClick();
        ShadowActivity.IntentForResult toAlbum = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SystemAlbumListActivity.class.getName(), toAlbum.intent.getComponent().getClassName());
        assertEquals(3, toAlbum.intent.getIntExtra("limit", 0));
        SystemAlbumListActivity album = start(SystemAlbumListActivity.class, parcelled(toAlbum.intent));
        waitFor(() -> shadowOf(album).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toBucket = shadowOf(album).getNextStartedActivityForResult();
        SysAlbumDetailActivity bucket = start(SysAlbumDetailActivity.class, parcelled(toBucket.intent));
        GridView grid = bucket.findViewById(R.id.gv_album);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        tick(grid, 0);
        tick(grid, 1);
        assertEquals("2", ((TextView) bucket.findViewById(R.id.tv_selected_num)).getText().toString());
        bucket.findViewById(R.id.tv_preview).performClick();
        ShadowActivity.IntentForResult toPreview = shadowOf(bucket).getNextStartedActivityForResult();
        PhotoPreViewActivity preview = start(PhotoPreViewActivity.class, parcelled(toPreview.intent));
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_photo_index)).getText().toString());
        preview.findViewById(R.id.llayout_done).performClick();
        handBack(preview, bucket, toPreview);
        handBack(bucket, album, toBucket);
        handBack(album, page, toAlbum);

        // a send while the photos still upload is refused
        untilUploading(page);
        page.findViewById(R.id.tv_sendCommentContent).performClick();
        assertEquals("图片上传中，请稍候", ShadowToast.getTextOfLatestToast());

        // Both photos upload; then the comment goes out with their addresses.
        GridView uploads = page.findViewById(R.id.gv_photo);
        waitFor(() -> uploads.getAdapter().getCount() == 2 && uploaded(uploads, 0) && uploaded(uploads, 1));
        assertTrue(photos.contains(((PhotosUploadAdapter.UploadStatusItem) uploads.getAdapter().getItem(0)).getFilePath()));
        // The page ignores a send within 2 s (by the wall clock) of the last tap.
        long lastTap = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - lastTap > 2100);
        page.findViewById(R.id.tv_sendCommentContent).performClick();
        waitFor(() -> toasted("评论成功"));
        List<Store.Comment> comments = server.state().commentsOf("activity", "2002");
        Store.Comment mine = comments.get(comments.size() - 1);
        assertEquals("收纳前后对比", mine.content);
        assertEquals(2, mine.images.size());
        assertTrue(mine.images.get(0).startsWith("https://upc.portal.example/uploads/"));
        // the page reloads with it and its count, not from the copy cached before it
        waitFor(() -> html(page).contains("评论（" + comments.size() + "）") && html(page).contains("收纳前后对比"));

        // The activity's comment list shows it.
        page.findViewById(R.id.img_comment).performClick();
        ArticleCommentActivity list = next(page, ArticleCommentActivity.class);
        assertEquals(2, list.getIntent().getIntExtra("type", 0));
        WebView listView = firstWebView(list.findViewById(R.id.web_comment));
        waitFor(() -> shadowOf(listView).getLastLoadDataWithBaseURL() != null);
        String shown = shadowOf(listView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("收纳前后对比") && shown.contains(mine.images.get(1)));
    }

    @Test
    public void replyToAFloorReachesItsAuthor() {
        login("lily", "choice123");
        InteractionDetailActivity page = openFromTab("化妆台改造话题");
        String reply = href(html(page), "回复");
        assertTrue(reply, reply.startsWith("pcladybrowser://reply/1/"));
        int before = server.state().messagesOf("10002").size();
        tap(page, reply);
        EditText input = page.findViewById(R.id.et_replyOrCommentContent);
        advanceUntil(() -> "@手机用户9002".equals(String.valueOf(input.getHint())));
        input.setText("求收纳盒链接");
        page.findViewById(R.id.tv_sendCommentContent).performClick();
        waitFor(() -> toasted("回复成功"));
        List<Store.Comment> comments = server.state().commentsOf("activity", "2002");
        Store.Comment mine = comments.get(comments.size() - 1);
        assertEquals(1, mine.replyFloor);
        assertEquals("求收纳盒链接", mine.content);
        assertEquals(before + 1, server.state().messagesOf("10002").size());
    }

    @Test
    public void collectFromPageAfterLoginAndShare() {
        InteractionDetailActivity page = openFromTab("澄肌水光面霜试用");
        ImageView collect = page.findViewById(R.id.img_collect);
        TextView count = page.findViewById(R.id.txt_collect);
        assertEquals("9", count.getText().toString());
        // Logged out, the star asks for the login, and collects once it comes back logged in.
        collect.performClick();
        ShadowActivity.IntentForResult gate = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
        login("lily", "choice123");
        shadowOf(page).receiveResult(gate.intent, Activity.RESULT_OK, null);
        waitFor(() -> server.state().collectsOf("10001").contains("2:2004"));
        waitFor(() -> "10".equals(count.getText().toString()));
        assertEquals(R.mipmap.nav_support_icon_selected, shadowOf(collect.getDrawable()).getCreatedFromResId());
        assertEquals("javascript:changeCollect(1)", shadowOf(webView(page)).getLastLoadedUrl());

        // The page's own 收藏 link takes it back.
        assertTrue(tap(page, href(html(page), "收藏")));
        waitFor(() -> !server.state().collectsOf("10001").contains("2:2004"));
        waitFor(() -> toasted("取消收藏成功"));
        waitFor(() -> R.mipmap.nav_support_icon == shadowOf(collect.getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.img_share).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareModifyActivity.class.getName(), share.getComponent().getClassName());
        MFSnsShareContent content = (MFSnsShareContent) share.getSerializableExtra("content");
        assertTrue(content.getUrl(), content.getUrl().endsWith("/s-300/choice/cms/activityDetail.xsp?activityID=2004&fmt=wap"));
        assertTrue(tap(page, href(html(page), "分享")));
        assertEquals(ShareModifyActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** From the home screen's activities tab, the page of the activity with this title, loaded. */
    public static InteractionDetailActivity openFromTab(String title) {
        MainActivity main = start(MainActivity.class, new Intent());
        ListView list = InteractionViewTest.activitiesTab(main);
        waitFor(() -> InteractionViewTest.adapter(list).getCount() == 5);
        InteractionViewTest.row(list, title).performClick();
        InteractionDetailActivity page = next(main, InteractionDetailActivity.class);
        waitFor(() -> html(page) != null);
        // As a WebView does once the page is in; logged in, the app then tells the page whether
        // the activity is collected.
        shadowOf(webView(page)).getWebViewClient().onPageFinished(webView(page), baseUrl(page));
        if (AccountUtils.isLogin()) {
            waitFor(() -> String.valueOf(shadowOf(webView(page)).getLastLoadedUrl()).startsWith("javascript:changeCollect("));
        }
        return page;
    }

    public static WebView webView(Activity page) {
        return page.findViewById(R.id.webView);
    }

    /** The page HTML last put into the activity's WebView; null until it is loaded. */
    public static String html(Activity page) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView(page)).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    static String baseUrl(Activity page) {
        return shadowOf(webView(page)).getLastLoadDataWithBaseURL().baseUrl;
    }

    /** A tap on a link of the page: true when the app handled it, false when the WebView loads it. */
    public static boolean tap(Activity page, String url) {
        WebView view = webView(page);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The href of the first link whose text starts with the given text. */
    public static String href(String html, String text) {
        Matcher m = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>([^<]*)").matcher(html);
        while (m.find()) {
            if (m.group(2).trim().startsWith(text)) {
                return m.group(1).replace("&amp;", "&");
            }
        }
        throw new AssertionError("no link " + text + " in " + html);
    }

    /** What the WebView fetches for a link it loads itself: the page from the server. */
    public static String webViewLoads(String url) throws Exception {
        URL u = new URL(url);
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + u.getFile()).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Whether a toast with this text was shown (the score task's toast carries it in a view). */
    public static boolean toasted(String text) {
        if (ShadowToast.showedToast(text)) {
            return true;
        }
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null && texts(toast.getView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String popupText() {
        PopupWindow p = popup();
        return p == null || !p.isShowing() ? "" : texts(p.getContentView());
    }

    /** Lets the clock run on for this long, in steps that give server answers time to come. */
    public static void advance(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Ticks the photo at this grid position, as its corner box does. */
    public static void tick(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.llayout_ctv_selector).performClick();
    }

    /** The finished child's result goes back to the screen that started it for a result. */
    public static void handBack(Activity child, Activity parent, ShadowActivity.IntentForResult request) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(),
                parcelled(shadowOf(child).getResultIntent()));
    }

    /** The intent as the other screen gets it on a phone: a copy through a Parcel, not the same lists. */
    public static Intent parcelled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static boolean uploaded(GridView grid, int position) {
        return ((PhotosUploadAdapter.UploadStatusItem) grid.getAdapter().getItem(position)).getStatus() == 2;
    }

    private static WebView firstWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = firstWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
