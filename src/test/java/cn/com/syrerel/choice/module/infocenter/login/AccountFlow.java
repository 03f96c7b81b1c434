package cn.com.syrerel.choice.module.infocenter.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.infocenter.setting.BindMobileActivity;
import cn.com.syrerel.choice.module.infocenter.setting.SettingActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.AccountUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the account tests share: the main screen and its drawer, the tap captcha
 * (ImageCaptchaView) answered as a person reads it off the image, and the SMS login.
 */
public abstract class AccountFlow extends AppTest {

    /** The six tap zones of ImageCaptchaView, in the order of their zone numbers. */
    private static final List<Integer> ZONES = Arrays.asList(R.id.btn1, R.id.btn2, R.id.btn3,
            R.id.btn4, R.id.btn5, R.id.btn6);
    private static final List<Integer> ZONE_X = Arrays.asList(38, 115, 192);
    private static final List<Integer> ZONE_Y = Arrays.asList(37, 111);

    /** The main screen, with what it started on its own (ads, a login after an expired session) dropped. */
    protected static MainActivity mainScreen() {
        MainActivity main = start(MainActivity.class, new Intent());
        View list = main.findViewById(R.id.content);
        waitFor(() -> texts(list).contains("精选"));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what the main screen started by itself
        }
        return main;
    }


    /** The name the drawer (InfoCenterView) shows at its top. */
    protected static String drawerName(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_author_name)).getText().toString();
    }

    /** Logs out as a user does: the drawer's settings, the logout button, confirmed. */
    protected static SettingActivity logOutFromSettings(MainActivity main) {
        main.findViewById(R.id.tv_info_setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        setting.findViewById(R.id.rt_setting_loginout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        return setting;
    }

    /** Taps into the field (it takes the focus) and types. */
    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Waits until the captcha image has loaded and its tap zones show. */
    protected static void waitForCaptcha(View screen) {
        waitFor(() -> screen.findViewById(R.id.imgCaptchaView).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.btn1).getVisibility() == View.VISIBLE);
    }

    /** Taps the three zones the captcha asks for, in order (as read off the image); forgets earlier toasts. */
    protected static void answerCaptcha(View screen) {
        waitForCaptcha(screen);
        ShadowToast.reset();
        for (int zone : zones(server.lastTapCaptchaPoints())) {
            screen.findViewById(ZONES.get(zone)).performClick();
        }
    }

    /** Taps the three zones the captcha does not ask for: a wrong answer. */
    protected static void answerCaptchaWrongly(View screen) {
        waitForCaptcha(screen);
        List<Integer> right = zones(server.lastTapCaptchaPoints());
        for (int zone = 0; zone < ZONES.size(); zone++) {
            if (!right.contains(zone)) {
                screen.findViewById(ZONES.get(zone)).performClick();
            }
        }
    }

    private static List<Integer> zones(String points) {
        String[] xy = points.split(",");
        List<Integer> zones = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            int x = ZONE_X.indexOf(Integer.parseInt(xy[2 * i]));
            int y = ZONE_Y.indexOf(Integer.parseInt(xy[2 * i + 1]));
            zones.add(x + 3 * y);
        }
        return zones;
    }

    /** Lets delayed work (e.g. the captcha's reload after a wrong answer) run. */
    protected static void idleFor(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * On LoginActivity: types the phone, asks for a code, answers the captcha, types the code
     * the server sent and logs in.
     */
    protected static void smsLogin(LoginActivity login, String phone) {
        View screen = login.getWindow().getDecorView();
        type(login, R.id.edt_phone, phone);
        login.findViewById(R.id.tv_send_captcha).performClick();
        answerCaptcha(screen);
        waitFor(() -> "验证码已下发，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.edt_captcha, server.smsCode(phone));
        login.findViewById(R.id.bt_login_commit).performClick();
        waitFor(login::isFinishing);
        assertTrue(AccountUtils.isLogin());
    }

    /** Taps a third-party button on the drawer's login screen and leaves the bind-phone screen it leads to. */
    protected static String thirdPartyLogin(MainActivity main, int button) {
        main.findViewById(R.id.tv_author_name).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(button).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // the account has no phone yet: the bind gate asks for one, the user goes back
        BindMobileActivity bind = next(login, BindMobileActivity.class);
        bind.findViewById(R.id.iv_back).performClick();
        shadowOf(login).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertTrue(login.isFinishing());
        return AccountUtils.getUserID();
    }

    protected static void assertLoggedInAs(String userId) {
        assertTrue(AccountUtils.isLogin());
        assertEquals(userId, AccountUtils.getUserID());
    }
}
