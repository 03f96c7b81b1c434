package cn.com.syrerel.choice;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginResult;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.server.ChoiceServer;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.TextUtils;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one replacement server per test class, the app pointed at it through
 * the choice.server property, and helpers that wait for answers on the main looper.
 */
@RunWith(ChoiceTestRunner.class)
public abstract class AppTest {

    protected static ChoiceServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ChoiceServer.start(0);
        System.setProperty("choice.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Ends what the test started before the next one begins: answers still in flight arrive while
     * their app still exists, then every window and popup closes, so that a late message to one of
     * their views (a countdown thread's tick) lays out and draws nothing in the next test. The
     * score tasks' fetch clock (once in ten minutes) belonged to this test's app.
     */
    @After
    public void settle() throws Exception {
        quiet();
        WindowManagerGlobal.getInstance().closeAll(null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        field(UploadTaskUtils.class, "lastGetAllTasksTime").setLong(null, 0);
    }

    /** Idles until no answer is in flight and the main looper has nothing due. */
    protected static void quiet() throws Exception {
        ThreadPoolExecutor http = (ThreadPoolExecutor) field(HttpManager.class, "EXECUTOR").get(null);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // a task just handed to a thread is not yet counted as active: quiet three looks running
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            main.idle();
            quiet = http.getActiveCount() == 0 && http.getQueue().isEmpty() && main.isIdle() ? quiet + 1 : 0;
            Thread.sleep(5);
        }
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper's tasks one at a time until the page's photo upload has begun. */
    protected static void untilUploading(Activity page) throws Exception {
        Field uploading = field(page.getClass(), "uploading");
        while (!uploading.getBoolean(page)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Idles the main looper until the condition holds (answers arrive from worker threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        until(condition, 500, Duration.ZERO);
    }

    /** Idles the main looper with the clock moving on (for the screens' delayed posts). */
    protected static void advanceUntil(Callable<Boolean> condition) {
        until(condition, 200, Duration.ofMillis(100));
    }

    private static void until(Callable<Boolean> condition, int looks, Duration step) {
        for (int i = 0; i < looks; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Logs in through the app's own password login, as AccountLoginActivity does. */
    protected static void login(String username, String password) {
        final boolean[] done = {false};
        AccountUtils.login(username, password, null, null, new LoginResult() {
            @Override
            public void handleSuccess(Account account) {
                done[0] = true;
            }

            @Override
            public void handleFailure() {
            }
        });
        // the app goes on to fetch and store the profile; let that land here
        waitFor(() -> done[0] && !TextUtils.isEmpty(AccountUtils.getLoginAccount().getNickname()));
    }

    /**
     * Taps the home screen's "我的" button and lets the drawer slide open. Robolectric draws no
     * frames, so the slide is stepped as drawing would step it (computeScroll per frame).
     */
    protected static void openDrawer(MainActivity main) {
        main.findViewById(R.id.txt_info).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View right = main.findViewById(R.id.rightLayout);
        for (int i = 0; i < 200 && !drawer.isDrawerOpen(right); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue("the drawer opens", drawer.isDrawerOpen(right));
    }

    /** The home feed's row showing this text, once the server's articles are in. */
    protected static View feedRow(MainActivity main, String text) {
        ListView list = main.findViewById(R.id.pLV_choice);
        View[] found = {null};
        waitFor(() -> {
            ListAdapter rows = list.getAdapter();
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                View row = rows.getView(i, null, list);
                if (texts(row).contains(text)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** The activity the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return start(cls, intent);
    }

    /** All texts shown under a view, joined by new lines. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
