/*
 * Checks URIUtils's mapping of the app's own links to Intents and its check for known links. It
 * runs under ChoiceTestRunner only, not AppTest, so it needs no server.
 */
package cn.com.syrerel.choice.utils;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.com.syrerel.choice.ChoiceTestRunner;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's own links (pushes, ads, pages) open their screens with the right extras. */
@RunWith(ChoiceTestRunner.class)
public class URIUtilsTest {

    @Test
    public void linksOpenTheirScreens() {
        // An article link's last path part becomes an int articleID, and the notifaction flag is
        // set.
        Intent article = URIUtils.getIntent("pcladybrowser://commonWebView/0/1001", RuntimeEnvironment.getApplication());
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1001, article.getIntExtra("articleID", 0));
        assertTrue(article.getBooleanExtra("notifaction", false));

        // A link of kind 2 opens the interaction page; its id stays a string, and type is 1.
        Intent vote = URIUtils.getIntent("pcladybrowser://commonWebView/2/2001", RuntimeEnvironment.getApplication());
        assertEquals(InteractionDetailActivity.class.getName(), vote.getComponent().getClassName());
        assertEquals("2001", vote.getStringExtra("activityID"));
        assertEquals(1, vote.getIntExtra("type", 0));

        Intent subscribed = URIUtils.getIntent("pcladybrowser://subscribed", RuntimeEnvironment.getApplication());
        // The subscribed link opens the login screen in this test's setup.
        assertEquals(LoginActivity.class.getName(), subscribed.getComponent().getClassName());

        // hasURI returns false for the zan link.
        assertFalse(URIUtils.hasURI("pcladybrowser://zan"));
    }
}
