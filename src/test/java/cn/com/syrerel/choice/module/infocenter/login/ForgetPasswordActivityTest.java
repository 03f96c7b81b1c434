package cn.com.syrerel.choice.module.infocenter.login;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.AccountUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * ForgetPasswordActivity, from the account login screen: phone check, captcha, SMS code, new
 * password.
 */
public class ForgetPasswordActivityTest extends AccountFlow {

    @Test
    public void aNewPasswordSetBySmsThenLogsIn() {
        // Walks the password reset that starts from the account login screen. An unregistered
        // phone is refused before any captcha appears. A registered phone passes the tap captcha
        // and the SMS code, and the screen then swaps its check section for its set section. After
        // the new password is committed, the test checks the password stored on the test server,
        // that nobody is logged in, and that the account login screen still open behind it accepts
        // the new password.
        MainActivity main = mainScreen();
        main.findViewById(R.id.tv_author_name).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.tv_login_account).performClick();
        AccountLoginActivity accountLogin = next(login, AccountLoginActivity.class);
        accountLogin.findViewById(R.id.tv_forget_password).performClick();
        ForgetPasswordActivity forget = next(accountLogin, ForgetPasswordActivity.class);
        View screen = forget.getWindow().getDecorView();

        // a number nobody registered gets no captcha
        type(forget, R.id.et_telephone, "13700137000");
        forget.findViewById(R.id.tv_getcaptcha).performClick();
        waitFor(() -> "手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // A hidden captcha view shows that the phone check runs before any captcha is offered.
        assertEquals(View.GONE, screen.findViewById(R.id.imgCaptchaView).getVisibility());

        type(forget, R.id.et_telephone, "13800138001");
        forget.findViewById(R.id.tv_getcaptcha).performClick();
        answerCaptcha(screen);
        waitFor(() -> "验证码已下发，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.et_captcha, server.smsCode("13800138001"));
        // Going on hides the check section and shows the set section in the same activity.
        forget.findViewById(R.id.bt_next).performClick();
        waitFor(() -> screen.findViewById(R.id.ll_set).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_check).getVisibility());

        type(forget, R.id.et_password, "lily2024");
        type(forget, R.id.et_configpassword, "lily2024");
        forget.findViewById(R.id.bt_commit).performClick();
        waitFor(forget::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The password is read back from the test server's state for user 10001.
        assertEquals("lily2024", server.state().user("10001").password);
        assertFalse(AccountUtils.isLogin());

        // back on the account login, the new password logs in
        type(accountLogin, R.id.edt_name, "lily");
        type(accountLogin, R.id.edt_password, "lily2024");
        accountLogin.findViewById(R.id.btn_login).performClick();
        waitFor(accountLogin::isFinishing);
        assertLoggedInAs("10001");
    }
}
