/*
 * Checks what happens when a saved login has expired on the server: MainActivity shows a toast,
 * logs the user out at once, and opens LoginActivity only after the message has had two seconds.
 * startedLogin drains the activity's queue of started intents and looks for LoginActivity among
 * them.
 */
package cn.com.syrerel.choice.module.main;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.utils.AccountUtils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's session check at start.
 */
public class MainActivityTest extends AppTest {

    /** Whether the main screen has started LoginActivity (among what else it starts, e.g. ads). */
    private static boolean startedLogin(MainActivity main) {
        Intent intent;
        // Each getNextStartedActivity call removes the intent it returns, so a false result leaves
        // the queue empty and a later call sees only screens started after it.
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            if (LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anExpiredSessionLogsOutAndOpensTheLoginScreen() {
        login("lily", "choice123");
        // Expiring the server sessions of user 10001 invalidates the login made just above.
        server.state().expireSessionsOf("10001");

        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> ShadowToast.showedToast("登录状态已过期，请重新登录"));
        assertFalse(AccountUtils.isLogin());
        // Before any looper time passes, the login screen has not been started.
        assertFalse("the login screen waits for the message", startedLogin(main));
        // Two seconds of looper time let the delayed start of the login screen run.
        shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(startedLogin(main));
    }
}
