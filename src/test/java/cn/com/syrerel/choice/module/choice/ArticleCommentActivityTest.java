/*
 * Drives ArticleCommentActivity under Robolectric, reached from an article page and from an
 * activity's detail page, and checks each step twice: in the HTML last loaded into the comment
 * WebView and in the test server's stored state. The article test posts a comment, replies to
 * floor 1 through a link in the page, then likes a comment twice. The activity test picks three
 * album pictures, waits for their uploads and sends a comment that carries them. The helpers read
 * that HTML, pass app-scheme links to the WebViewClient, pull links out of the HTML, write small
 * JPEG files, probe the server over HTTP and count finished uploads.
 */
package cn.com.syrerel.choice.module.choice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;
import cn.com.syrerel.choice.module.interaction.avatar.PhotosUploadAdapter;
import cn.com.syrerel.choice.module.interaction.avatar.SystemAlbumListActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.server.Store;
import cn.com.syrerel.choice.widget.refreshwebview.PullToPageWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comment list (ArticleCommentActivity) of an article and of an activity: its pages,
 * writing, replying to a floor, liking a comment, and comments with pictures.
 */
public class ArticleCommentActivityTest extends AppTest {

    /**
     * User id the server stores for the "lily" login; the first comment's author is checked
     * against it.
     */
    private static final String LILY = "10001";

    @Test
    public void commentReplyToAFloorAndLikeAComment() throws Exception {
        login("lily", "choice123");
        MainActivity main = start(MainActivity.class, new Intent());
        feedRow(main, "干皮冬天的").findViewById(R.id.rlayout_articleContainer).performClick();
        ArticleActivity article = next(main, ArticleActivity.class);
        // The comment button is tapped only after the article's WebView has had HTML loaded.
        waitFor(() -> shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        article.findViewById(R.id.img_comment).performClick();
        ArticleCommentActivity comments = next(article, ArticleCommentActivity.class);
        // page is null until the first answer arrives, so the null check has to come before
        // contains.
        waitFor(() -> page(comments) != null && page(comments).contains("还没有评论"));
        assertEquals(View.VISIBLE, comments.findViewById(R.id.app_empty_nodatas_one_fl).getVisibility());

        EditText input = comments.findViewById(R.id.ed_comment);
        input.setText("干皮救星");
        comments.findViewById(R.id.txt_send).performClick();
        // Wall-clock time of the first send, used below to get past the two-second double-tap
        // window.
        long firstSent = System.currentTimeMillis();
        waitFor(() -> page(comments).contains("干皮救星"));
        // Index 0 is the first comment the server stored for article 1002, which is the one just
        // sent.
        Store.Comment first = server.state().commentsOf("article", "1002").get(0);
        assertEquals(LILY, first.userId);
        // A successful send clears the input box.
        assertEquals("", input.getText().toString());
        // the article behind is told and counts the comment
        waitFor(() -> "1".equals(((android.widget.TextView) article.findViewById(R.id.txt_comment)).getText().toString()));

        // reply to floor 1 through the page's 回复 link
        String reply = link(page(comments), "pcladybrowser://reply/1/");
        // Handing the reply link to the WebViewClient makes the next send a reply to floor 1.
        follow(comments, reply);
        input.setText("同感");
        // sends within two seconds of the last one are taken for a double tap; a reply takes longer
        waitFor(() -> System.currentTimeMillis() - firstSent > 2000);
        comments.findViewById(R.id.txt_send).performClick();
        waitFor(() -> page(comments).contains("同感"));
        Store.Comment second = server.state().commentsOf("article", "1002").get(1);
        assertEquals(1, second.replyFloor);
        String html = page(comments);
        // newest first, the reply quotes the floor it answers
        assertTrue(html, html.indexOf("2楼") < html.indexOf("1楼") && html.contains("<blockquote>莉莉：干皮救星</blockquote>"));
        String request = shadowOf(web(comments)).getLastLoadDataWithBaseURL().baseUrl;
        // The last page load's base URL carries the list query: first page, 20 per page, reversed
        // order.
        assertTrue(request, request.contains("pageNo=1&pageSize=20&reverse=1"));

        // the reply's score task answers with a toast of its own: let it come before the likes
        quiet();
        // like the first comment; a second like is refused with the server's message
        follow(comments, "pcladybrowser://supportComment/" + first.cid);
        // A successful like makes the activity load a javascript:support(cid) call into the
        // WebView, so that URL becoming the last one loaded shows the server has answered.
        waitFor(() -> ("javascript:support(" + first.cid + ")").equals(shadowOf(web(comments)).getLastLoadedUrl()));
        assertEquals(1, first.supporters.size());
        follow(comments, "pcladybrowser://supportComment/" + first.cid);
        waitFor(() -> "您已对该评论点赞，不可重复点赞".equals(ShadowToast.getTextOfLatestToast()));
        // The refused like leaves the server's supporter count at one.
        assertEquals(1, first.supporters.size());
    }

    @Test
    public void activityCommentWithThreeUploadedPictures() throws Exception {
        login("lily", "choice123");
        MainActivity main = start(MainActivity.class, new Intent());
        feedRow(main, "你最爱的秋冬口红色").findViewById(R.id.rlayout_activityContainer).performClick();
        InteractionDetailActivity activity = next(main, InteractionDetailActivity.class);
        WebView activityPage = activity.findViewById(R.id.webView);
        waitFor(() -> shadowOf(activityPage).getLastLoadDataWithBaseURL() != null);
        // A true return means the activity page took the comment-list link itself, which starts
        // ArticleCommentActivity.
        assertTrue(shadowOf(activityPage).getWebViewClient().shouldOverrideUrlLoading(activityPage, "pcladybrowser://commentList"));
        ArticleCommentActivity comments = next(activity, ArticleCommentActivity.class);
        waitFor(() -> page(comments) != null);

        // add pictures: the album returns three of them
        comments.findViewById(R.id.iv_add).performClick();
        // Tapping add opens a chooser popup, read back as the application's latest popup window.
        PopupWindow choose = shadowOf(comments.getApplication()).getLatestPopupWindow();
        choose.getContentView().findViewById(R.id.tv_fromAlbum).performClick();
        ShadowActivity.IntentForResult album = shadowOf(comments).getNextStartedActivityForResult();
        assertEquals(SystemAlbumListActivity.class.getName(), album.intent.getComponent().getClassName());
        // The album is asked for at most three pictures, the comment's picture limit.
        assertEquals(3, album.intent.getIntExtra("limit", 0));
        ArrayList<String> picked = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            picked.add(picture(comments, "pick" + i + ".jpg"));
        }
        Intent result = new Intent().putExtra("isDone", true).putStringArrayListExtra("selectedImages", picked);
        // Hands the picked paths back as if the album activity had finished with RESULT_OK.
        shadowOf(comments).receiveResult(album.intent, Activity.RESULT_OK, result);

        // a send while the pictures still upload is refused
        untilUploading(comments);
        comments.findViewById(R.id.txt_send).performClick();
        // The refusal toast is read straight after the click, with no wait, so it is shown during
        // the click itself.
        assertEquals("图片上传中，请稍候", ShadowToast.getTextOfLatestToast());

        GridView grid = comments.findViewById(R.id.gv_photo);
        // uploaded counts items whose status is 2, so this waits until all three are done.
        waitFor(() -> uploaded(grid) == 3);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // the bar reaches 100% as the bytes go out; the picture's address comes with the answer
        waitFor(() -> stored("/uploads/3.jpg"));
        long answered = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - answered > 500);

        // a fourth picture is refused
        comments.findViewById(R.id.iv_add).performClick();
        // With three pictures already attached, tapping add gives this toast.
        assertEquals("不能超过3张图片", ShadowToast.getTextOfLatestToast());

        // The activity's comment box has a different view id from the article's ed_comment.
        EditText input = comments.findViewById(R.id.et_replyOrCommentContent);
        input.setText("我选奶茶色");
        comments.findViewById(R.id.txt_send).performClick();
        waitFor(() -> page(comments).contains("我选奶茶色"));
        List<Store.Comment> stored = server.state().commentsOf("activity", "2001");
        // The last stored comment for activity 2001 is taken as the one just sent.
        Store.Comment mine = stored.get(stored.size() - 1);
        assertEquals("我选奶茶色", mine.content);
        assertEquals(3, mine.images.size());
        // The stored images are server upload addresses, not the local file paths that were
        // picked.
        assertTrue(mine.images.get(0), mine.images.get(0).startsWith("https://upc.portal.example/uploads/"));
        assertTrue(page(comments).contains("pcladybrowser://photo-browse/"));
    }

    // ---- helpers ----



    private static WebView web(ArticleCommentActivity comments) {
        // The comment WebView sits inside PullToPageWebView, and the shadowed calls act on this
        // inner view.
        return ((PullToPageWebView) comments.findViewById(R.id.web_comment)).getLoadableView();
    }

    /** The comment page HTML last shown, or null before the first answer. */
    private static String page(ArticleCommentActivity comments) {
        // Returns null before the first loadDataWithBaseURL call.
        ShadowWebView.LoadDataWithBaseURL last = shadowOf(web(comments)).getLastLoadDataWithBaseURL();
        return last == null ? null : last.data;
    }

    private static void follow(ArticleCommentActivity comments, String link) {
        WebView webView = web(comments);
        // Fails the test unless the client consumes the link and returns true.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
    }

    /** The first link of the page starting with prefix. */
    private static String link(String html, String prefix) {
        // For a page holding href="P..." (P being the prefix), at points at the h of href, and at
        // + 6 skips the six characters href=" to reach the link's start.
        int at = html.indexOf("href=\"" + prefix);
        assertTrue("no link " + prefix, at >= 0);
        // Takes up to the closing quote and turns &amp; back into &, so query strings match what
        // the app parses.
        return html.substring(at + 6, html.indexOf('"', at + 6)).replace("&amp;", "&");
    }

    /** A photo in the app's files, as the album would list it. */
    private static String picture(Activity activity, String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        // A 40x30 image filled with one colour, saved as JPEG at quality 90, is enough for the
        // upload path.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFCC6699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Absolute paths, matching the form of the selectedImages entries the album returns.
        return file.getAbsolutePath();
    }

    private static boolean stored(String path) {
        try {
            // True only on HTTP 200; an IOException gives false, so a waitFor on it keeps polling.
            return ((java.net.HttpURLConnection) new java.net.URL(server.url() + path).openConnection()).getResponseCode() == 200;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Pictures in the grid whose upload has finished. */
    private static int uploaded(GridView grid) {
        int done = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Assumes every grid item is an UploadStatusItem; status 2 is the one counted as
            // finished.
            if (((PhotosUploadAdapter.UploadStatusItem) grid.getAdapter().getItem(i)).getStatus() == 2) {
                done++;
            }
        }
        return done;
    }
}
