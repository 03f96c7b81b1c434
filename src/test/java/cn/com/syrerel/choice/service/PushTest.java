/*
 * Checks push handling. Before each test the app is started once, which registers its push
 * services, and then closed. pushAndGetNotification sends a payload through PushManager, takes the
 * service intent it starts, runs FreedomIntentService on it directly, and returns the notification
 * it added, or null. push does the same but fails when nothing is shown. tap sends the
 * notification's content intent and returns the screen it starts. Article, web page and plain
 * messages each lead to their own screen, and a message list wrapping an escaped message is
 * unwrapped and shown.
 */
package cn.com.syrerel.choice.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.launcher.LauncherActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.widget.webView.FullScreenActivity;

import com.igexin.sdk.PushManager;
import com.imofan.android.basic.Mofang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the start registers the app's push services with the push stand-in; a message handed to
 * FreedomIntentService becomes a notification whose tap opens the article, the web page or the
 * launcher, and Back from a pushed article leads to the home screen.
 */
public class PushTest extends AppTest {

    /**
     * Set anew before each test.
     */
    private Application app;

    @Before
    public void appStartedOnceThenClosed() {
        app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Tearing the activity down leaves the app closed, which the text-message test relies on
        // to get the launcher.
        main.pause().stop().destroy();
    }

    @Test
    public void startRegistersThePushServices() {
        PushManager push = PushManager.getInstance();
        assertEquals(FreedomPushService.class, push.getPushServiceClass());
        assertEquals(FreedomIntentService.class, push.getIntentServiceClass());
        // The push alias is the device id from Mofang.
        assertEquals(Mofang.getDevId(app), push.getAlias());
    }

    @Test
    public void articleMessageOpensTheArticleAndBackLeadsHome() {
        // A type 2 message whose link is an app link to article 1001.
        Notification n = push("{\"type\":\"2\",\"content\":\"秋冬口红怎么选\","
                + "\"url\":\"pcladybrowser://commonWebView/0/1001\",\"push_id\":\"p1\"}");
        assertEquals("秋冬口红怎么选", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent open = tap(n);
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1001, open.getIntExtra("articleID", 0));
        // The pushed article is started with the tapped intent, so it knows it came from a
        // notification.
        ArticleActivity article = start(ArticleActivity.class, open);
        article.onBackPressed();
        assertTrue(article.isFinishing());
        // Back from a pushed article finishes it and starts MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(article).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webMessageOpensTheFullScreenPage() {
        // The same message type with a web address instead of an app link opens the in-app
        // full-screen page.
        Notification n = push("{\"type\":\"2\",\"content\":\"秋季新品上市\","
                + "\"url\":\"https://www1.portal.example/promo/autumn.html\",\"push_id\":\"p2\"}");
        Intent open = tap(n);
        assertEquals(FullScreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://www1.portal.example/promo/autumn.html", open.getStringExtra("url"));
    }

    @Test
    public void textMessageOpensTheLauncherWhileTheAppIsClosed() {
        // an event without its link is not shown
        assertNull(pushAndGetNotification("{\"type\":\"2\",\"content\":\"缺了链接\",\"push_id\":\"p3\"}"));

        // A type 1 message needs no link to be shown.
        Notification n = push("{\"type\":\"1\",\"content\":\"今天的精选已更新\",\"push_id\":\"p4\"}");
        assertEquals("今天的精选已更新", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = tap(n);
        assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
        // The launcher is told by this extra that it was opened from a notification.
        assertTrue(open.getBooleanExtra("notifaction", false));
    }

    @Test
    public void listMessageForThisVersionIsShown() {
        // The message list's content field is itself JSON text, escaped inside the string; the
        // shown text comes from that inner message.
        Notification n = push("{\"messages\":[{\"ts\":1,\"lang\":\"all\",\"os_ver\":\"\",\"app_ver\":\"230\","
                + "\"content\":\"{\\\"type\\\":\\\"1\\\",\\\"content\\\":\\\"今天的精选已更新\\\"}\"}]}");
        assertEquals("今天的精选已更新", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** The push stand-in hands the message to the registered service, which Android runs. */
    private Notification push(String payload) {
        Notification n = pushAndGetNotification(payload);
        if (n == null) {
            // Fails with the payload, so the message that produced no notification can be seen.
            throw new AssertionError("no notification for " + payload);
        }
        return n;
    }

    private Notification pushAndGetNotification(String payload) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count before the push lets earlier notifications in the same test be ignored.
        int before = shadowOf(nm).getAllNotifications().size();
        PushManager.getInstance().sendMessage(app, payload);
        Intent intent = shadowOf(app).getNextStartedService();
        // The push must start FreedomIntentService and no other service.
        assertEquals(FreedomIntentService.class.getName(), intent.getComponent().getClassName());
        FreedomIntentService service = Robolectric.buildIntentService(FreedomIntentService.class, intent).create().get();
        // onHandleIntent is called directly, so the message is handled on the test thread before
        // the notification list is read.
        service.onHandleIntent(intent);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The newest notification is last; no new one, as for a type 2 message without its link,
        // gives null.
        return all.size() > before ? all.get(all.size() - 1) : null;
    }

    /** Tapping the notification sends its content intent. */
    private Intent tap(Notification n) {
        PendingIntent content = n.contentIntent;
        try {
            // send throws CanceledException if the intent has been cancelled; it is turned into a
            // test failure below.
            content.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // The content intent starts its screen from the application, so the application's queue
        // holds it.
        return shadowOf(app).getNextStartedActivity();
    }
}
