/*
 * Drives the account-and-password login through the app's own screens: the drawer's name opens the
 * login screen, which opens the account login. Three wrong passwords bring up the image captcha
 * dialog; a wrong captcha is refused and replaced, then the right captcha with the right password
 * logs in. tryPassword holds the steps every attempt shares. At the end the login screen is handed
 * the account screen's result by hand, so it can close and the drawer can show the user's name.
 */
package cn.com.syrerel.choice.module.infocenter.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AccountLoginActivity: account and password login, reached from the login screen.
 */
public class AccountLoginActivityTest extends AccountFlow {

    /**
     * Types the fixed user name and the given password, taps login, and returns once any toast
     * appears. Toasts are reset before the click so that the wait ends only on this attempt's
     * toast; without the reset, the previous attempt's toast would end the wait at once and the
     * assertion would read a stale message.
     */
    private static void tryPassword(AccountLoginActivity screen, String password) {
        type(screen, R.id.edt_name, "lily");
        type(screen, R.id.edt_password, password);
        ShadowToast.reset();
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void wrongPasswordsLeadToTheImageCaptchaThenTheRightOneLogsIn() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.tv_author_name).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.tv_login_account).performClick();
        AccountLoginActivity screen = next(login, AccountLoginActivity.class);

        // The three calls must stay in this order, because the count of failures decides when the
        // captcha appears.
        tryPassword(screen, "choice000");
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        tryPassword(screen, "choice001");
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        // the third failure brings the image captcha
        tryPassword(screen, "choice002");
        assertEquals("失败超过3次，请输入验证码", ShadowToast.getTextOfLatestToast());
        // The captcha is shown in an AlertDialog on top of the account screen, not in a new
        // activity, so it is read from the latest alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ImageView image = dialog.findViewById(R.id.img_captcha);
        // The image loads asynchronously, so its drawable must be present before it is kept as the
        // one shown.
        waitFor(() -> image.getDrawable() != null);

        // a wrong captcha is refused and a new one comes
        String first = server.lastImageCaptchaText();
        Drawable shown = image.getDrawable();
        ((TextView) dialog.findViewById(R.id.txt_captcha)).setText(first.equals("0000") ? "1111" : "0000");
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // Reference inequality to the kept drawable shows that a new image was loaded. The answer
        // below must be read after this wait, or lastImageCaptchaText could still return the old
        // text.
        waitFor(() -> image.getDrawable() != shown);

        // The password field sits on the activity behind the dialog, and the positive button
        // submits it together with the captcha.
        type(screen, R.id.edt_password, "choice123");
        ((TextView) dialog.findViewById(R.id.txt_captcha)).setText(server.lastImageCaptchaText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertLoggedInAs("10001");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // the login screen checks the phone (bound already) and closes; the drawer shows the user
        shadowOf(login).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(login::isFinishing);
        waitFor(() -> drawerName(main).equals("莉莉"));
    }
}
