/*
 * Drives the app from the home screen's drawer into the message screen, first logged out and then
 * logged in, and checks the result against the test server's state. While logged out, the drawer
 * click starts the login screen for a result and names the message screen as the place to go next.
 * After login the same click opens the message screen, whose adapter fills from the server while
 * the server's unread count drops to zero. Each row click and the header click is then checked by
 * the screen it starts.
 */
package cn.com.syrerel.choice.module.infocenter.message;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.widget.webView.FullScreenAdActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My messages from the drawer: the server's system messages, marked read on the server, each
 * opening its page; the header leads to the assistant.
 */
public class UserMessageActivityTest extends AppTest {

    @Test
    public void drawerMessagesAreShownMarkedReadAndOpenTheirPages() {
        MainActivity main = start(MainActivity.class, new Intent());
        openDrawer(main);
        main.findViewById(R.id.rlayout_news).performClick();
        // Logged out, the click starts LoginActivity for a result instead of the message screen,
        // and the "class" extra carries UserMessageActivity.
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals(UserMessageActivity.class, gate.intent.getSerializableExtra("class"));

        login("lily", "choice123");
        // The server holds three unread system messages for user 10001, and the later wait for
        // zero shows that opening the screen marked them read.
        assertEquals(3, server.state().unreadSysMessages("10001"));
        main = start(MainActivity.class, new Intent());
        openDrawer(main);
        main.findViewById(R.id.rlayout_news).performClick();
        UserMessageActivity messages = next(main, UserMessageActivity.class);
        ListView list = messages.findViewById(R.id.plv_content);
        // The list has a header, so its adapter is a HeaderViewListAdapter; the message adapter is
        // the wrapped one, whose positions start at 0 with no header offset.
        UserMessageAdapter adapter = (UserMessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == 3);
        waitFor(() -> server.state().unreadSysMessages("10001") == 0);
        // Rows 0 and 2 are built fresh with a null convertView and their texts joined, so a
        // failing assertion prints both.
        String shown = texts(adapter.getView(0, null, list)) + texts(adapter.getView(2, null, list));
        assertTrue(shown, shown.contains("秋冬口红投票开始啦") && shown.contains("积分可以兑换小样啦。"));

        // Each getView call builds a new row: row 0 starts an interaction detail with activityID
        // as a string and type as an int, row 1 an article, and row 2 the full-screen browser.
        adapter.getView(0, null, list).performClick();
        Intent activity = shadowOf(messages).getNextStartedActivity();
        assertEquals(InteractionDetailActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals("2001", activity.getStringExtra("activityID"));
        assertEquals(1, activity.getIntExtra("type", 0));
        adapter.getView(1, null, list).performClick();
        assertEquals(1001, next(messages, ArticleActivity.class).getIntent().getIntExtra("articleID", 0));
        adapter.getView(2, null, list).performClick();
        FullScreenAdActivity page = next(messages, FullScreenAdActivity.class);
        assertEquals("https://www1.portal.example/promo/shop.html", page.getIntent().getStringExtra("url"));

        // The header is the way to the assistant.
        ((HeaderViewListAdapter) list.getAdapter()).getView(2, null, list).performClick();
        // The header sits outside the wrapped adapter, so it is fetched from the outer
        // HeaderViewListAdapter at position 2.
        next(messages, ChoiceAssistantActivity.class);
    }
}
