package cn.com.syrerel.choice.module.infocenter.login;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.infocenter.setting.ModifyPasswordActivity;
import cn.com.syrerel.choice.module.infocenter.setting.PersonalInfoActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.AccountUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * SetPasswordActivity: an SMS-login user without a password sets one from personal info; the
 * app then asks for a new login, after which the row offers changing it.
 */
public class SetPasswordActivityTest extends AccountFlow {

    private static final String PHONE = "13900139002";

    /** The drawer's avatar (logged in) opens personal info; waits for its password row. */
    private static PersonalInfoActivity personalInfo(MainActivity main, String label) {
        main.findViewById(R.id.iv_author_image).performClick();
        PersonalInfoActivity info = next(main, PersonalInfoActivity.class);
        TextView password = info.findViewById(R.id.tv_password);
        waitFor(() -> label.equals(password.getText().toString()));
        assertEquals(View.VISIBLE, info.findViewById(R.id.rlayout_password).getVisibility());
        return info;
    }

    @Test
    public void anSmsUserSetsAPasswordThenLogsInAgain() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.tv_author_name).performClick();
        smsLogin(next(main, LoginActivity.class), PHONE);

        PersonalInfoActivity info = personalInfo(main, "设置密码");
        info.findViewById(R.id.tv_password).performClick();
        SetPasswordActivity set = next(info, SetPasswordActivity.class);
        View screen = set.getWindow().getDecorView();
        type(set, R.id.et_telephone, PHONE);
        set.findViewById(R.id.tv_getcaptcha).performClick();
        answerCaptcha(screen);
        waitFor(() -> "验证码已下发，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        type(set, R.id.et_captcha, server.smsCode(PHONE));
        set.findViewById(R.id.bt_next).performClick();
        waitFor(() -> screen.findViewById(R.id.ll_set).getVisibility() == View.VISIBLE);
        type(set, R.id.et_password, "phone9002");
        type(set, R.id.et_configpassword, "phone9002");
        set.findViewById(R.id.bt_commit).performClick();
        waitFor(set::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("phone9002", server.state().user("10002").password);

        // the app logs out and asks for a login again
        assertFalse(AccountUtils.isLogin());
        LoginActivity again = next(set, LoginActivity.class);
        assertTrue(again.getIntent().getBooleanExtra("isFromModify", false));
        smsLogin(again, PHONE);

        // now the row offers changing the password, and leads there
        PersonalInfoActivity after = personalInfo(main, "修改密码");
        after.findViewById(R.id.tv_password).performClick();
        next(after, ModifyPasswordActivity.class);
    }
}
