/*
 * Walks a password user (account 10001) from the drawer through personal info to the password
 * screen. The test submits once with a wrong old password and once with the right one, checking
 * the stored password on the server after each. A successful change logs the app out and opens the
 * login screen with an isFromModify flag.
 */
package cn.com.syrerel.choice.module.infocenter.setting;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.infocenter.login.AccountFlow;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.AccountUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * ModifyPasswordActivity, from personal info of a password user: the image captcha and the old
 * password are checked, and after the change the app asks for a login again.
 */
public class ModifyPasswordActivityTest extends AccountFlow {

    /**
     * Both new-password fields get the same value, so the outcome depends only on the old password
     * and the captcha passed in.
     */
    private static void fill(ModifyPasswordActivity screen, String old, String captcha) {
        type(screen, R.id.et_oldpassword, old);
        type(screen, R.id.et_newpassword, "choice2025");
        type(screen, R.id.et_configpassword, "choice2025");
        type(screen, R.id.et_captcha, captcha);
    }

    @Test
    public void theOldPasswordAndCaptchaChangeItThenLoginAsksAgain() {
        login("lily", "choice123");
        MainActivity main = mainScreen();
        openDrawer(main);
        main.findViewById(R.id.iv_author_image).performClick();
        PersonalInfoActivity info = next(main, PersonalInfoActivity.class);
        TextView row = info.findViewById(R.id.tv_password);
        waitFor(() -> "修改密码".equals(row.getText().toString()));
        row.performClick();
        ModifyPasswordActivity screen = next(info, ModifyPasswordActivity.class);
        ImageView captcha = screen.findViewById(R.id.iv_captcha);
        // The captcha image comes from the server and its drawable is null until then.
        // server.lastImageCaptchaText() matches the picture only once it is shown.
        waitFor(() -> captcha.getDrawable() != null);

        // a wrong old password is refused, with a new captcha
        Drawable first = captcha.getDrawable();
        fill(screen, "choice000", server.lastImageCaptchaText());
        // The time is taken before the click, so the wait below counts the full interval since
        // this submit.
        long submitted = System.currentTimeMillis();
        screen.findViewById(R.id.bt_commit).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused submit loads a fresh captcha, seen here as a different drawable object. The
        // next fill reads the new captcha text, so it must come after this wait.
        waitFor(() -> captcha.getDrawable() != first);
        // The server's password is still the old one, so a refused submit changes nothing.
        assertEquals("choice123", server.state().user("10001").password);

        // the screen takes one submit a second (by the wall clock)
        waitFor(() -> System.currentTimeMillis() - submitted > 1100);
        fill(screen, "choice123", server.lastImageCaptchaText());
        screen.findViewById(R.id.bt_commit).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("choice2025", server.state().user("10001").password);
        // The screen finishes and logs out some time after the success toast. Idling 1000 ms of
        // looper time lets that delayed step run before the checks below.
        idleFor(1000);
        assertTrue(screen.isFinishing());
        assertFalse(AccountUtils.isLogin());
        LoginActivity login = next(screen, LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("isFromModify", false));
    }
}
