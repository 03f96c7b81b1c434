/*
 * Drives the phone-binding screen end to end for an account logged in through QQ. Each test checks
 * the result on the fake server's user record, not only on screen. The two tests reach
 * BindMobileActivity from different places: the article comment box and the personal-info mobile
 * row. Both finish through sendCodeAndBind. That helper expects the number already typed and the
 * get-code button already tapped, so the image captcha is on screen when it starts.
 */
package cn.com.syrerel.choice.module.infocenter.setting;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.infocenter.login.AccountFlow;
import cn.com.syrerel.choice.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * BindMobileActivity, for an account without a phone (a QQ login): from the comment gate and
 * from personal info; numbers held by a password account are refused, numbers of an SMS-only
 * account can be moved over.
 */
public class BindMobileActivityTest extends AccountFlow {

    /** Asks for a code for the phone typed, answers the captcha, types the code and binds. */
    private static void sendCodeAndBind(BindMobileActivity bind, String phone) {
        // The image captcha is answered before the code is sent. The toast waited for next marks
        // that the code went out, so server.smsCode(phone) has a code for this number when it is
        // read.
        answerCaptcha(bind.getWindow().getDecorView());
        waitFor(() -> "验证码已下发，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.et_captcha, server.smsCode(phone));
        bind.findViewById(R.id.bt_commit).performClick();
        // A successful bind finishes the screen. Waiting for that means callers read the toast and
        // the server state only after the bind request has been answered.
        waitFor(bind::isFinishing);
    }

    @Test
    public void theCommentGateLeadsToBindingAPhone() {
        MainActivity main = mainScreen();
        String user = thirdPartyLogin(main, R.id.iv_qq_login);
        main.findViewById(R.id.ll_choicefocus).performClick();
        ArticleActivity article = next(main, ArticleActivity.class);
        // Tapping the comment box is the gate: an account with no phone is stopped with a toast
        // and sent on to BindMobileActivity, as the next two steps check.
        article.findViewById(R.id.et_content).performClick();
        waitFor(() -> "请先绑定手机号，再进行下一步操作".equals(ShadowToast.getTextOfLatestToast()));
        BindMobileActivity bind = next(article, BindMobileActivity.class);
        // The header names the account being bound, and a QQ login is shown as a QQ user.
        assertEquals("绑定帐号：QQ用户", ((TextView) bind.findViewById(R.id.tv_bind)).getText().toString());

        type(bind, R.id.et_phone, "13600136000");
        bind.findViewById(R.id.tv_getcaptcha).performClick();
        sendCodeAndBind(bind, "13600136000");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The number is read from the server's record of the QQ user, so this passes only if the
        // bind reached the server.
        assertEquals("13600136000", server.state().user(user).phone);
    }

    @Test
    public void takenNumbersAreRefusedAndSmsOnlyNumbersMoveOver() {
        MainActivity main = mainScreen();
        String user = thirdPartyLogin(main, R.id.iv_qq_login);
        main.findViewById(R.id.iv_author_image).performClick();
        PersonalInfoActivity info = next(main, PersonalInfoActivity.class);
        TextView mobile = info.findViewById(R.id.tv_mobile);
        // The mobile row shows its bind label only once the profile has loaded, so the tap waits
        // for that label.
        waitFor(() -> "立即绑定".equals(mobile.getText().toString()));
        mobile.performClick();
        BindMobileActivity bind = next(info, BindMobileActivity.class);

        // lily's number belongs to a password account
        type(bind, R.id.et_phone, "13800138001");
        bind.findViewById(R.id.tv_getcaptcha).performClick();
        waitFor(() -> "该手机号码已注册。请绑定其他号码。".equals(ShadowToast.getTextOfLatestToast()));
        // A refused number never reaches the captcha step, so the captcha image view stays GONE.
        assertEquals(View.GONE, bind.findViewById(R.id.imgCaptchaView).getVisibility());

        // an SMS-only account's number can be moved over, after two confirmations
        type(bind, R.id.et_phone, "13900139002");
        bind.findViewById(R.id.tv_getcaptcha).performClick();
        // The offer for an SMS-only number is recognised by its tv_phone_login view. The first
        // btn_bind tap keeps a dialog showing but without that view, which is the second
        // confirmation checked below.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone_login) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bind).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone_login));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bind).performClick();
        sendCodeAndBind(bind, "13900139002");
        // This success toast ends in "!", unlike the one in the comment-gate test, so each entry
        // is checked against its own text.
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("13900139002", server.state().user(user).phone);
        // The number is moved, not copied: account 10002, which held it, is left with an empty
        // phone.
        assertEquals("", server.state().user("10002").phone);
    }
}
