/*
 * Covers three ways through the login screen. The first reaches it from an article's collect
 * button: it fails the tap captcha once, passes it, logs in by SMS and hands the result back to
 * the article, so the collect it was waiting for reaches the server. The second logs in by QQ
 * twice and by Sina once, and checks that a repeated QQ login reuses its account while Sina gets a
 * separate one. The third shows that the WeChat button refuses until a package with WeChat's name
 * is installed in the shadow package manager.
 */
package cn.com.syrerel.choice.module.infocenter.login;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;

import com.imofan.android.develop.sns.MFSnsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.server.Store;
import cn.com.syrerel.choice.utils.AccountUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * LoginActivity: the SMS login behind the tap captcha, and the third-party logins.
 */
public class LoginActivityTest extends AccountFlow {

    @Test
    public void smsLoginFromTheCollectGateGoesOnToCollect() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.ll_choicefocus).performClick();
        ArticleActivity article = next(main, ArticleActivity.class);
        // The article's ID is kept so the collect record can be found on the server at the end.
        int articleID = article.getIntent().getIntExtra("articleID", 0);
        // Collecting needs a login, so this tap opens LoginActivity on top of the article; the
        // article later receives its result.
        article.findViewById(R.id.img_collect).performClick();
        LoginActivity login = next(article, LoginActivity.class);
        View screen = login.getWindow().getDecorView();

        // a wrong answer to the captcha sends no SMS, and a new captcha comes
        type(login, R.id.edt_phone, "13900139002");
        login.findViewById(R.id.tv_send_captcha).performClick();
        // Tapping the three zones that are not the answer makes the server refuse the captcha, so
        // no SMS code exists for the phone.
        answerCaptchaWrongly(screen);
        waitFor(() -> screen.findViewById(R.id.check_wrong).getVisibility() == View.VISIBLE);
        assertNull(server.smsCode("13900139002"));
        // Advances the main looper by one second so the delayed captcha reload runs; otherwise
        // answerCaptcha could read the old tap points.
        idleFor(1000);

        answerCaptcha(screen);
        waitFor(() -> "验证码已下发，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.edt_captcha, server.smsCode("13900139002"));
        login.findViewById(R.id.bt_login_commit).performClick();
        waitFor(login::isFinishing);
        assertLoggedInAs("10002");

        // the drawer shows the user, and the article collects what was asked
        waitFor(() -> drawerName(main).equals("手机用户9002"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Only when the article receives the login result by hand does the pending collect go on;
        // the server records it as "1:" followed by the article ID.
        shadowOf(article).receiveResult(login.getIntent(), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        waitFor(() -> server.state().collectsOf("10002").contains("1:" + articleID));
    }

    @Test
    public void qqAndSinaAccountsAreBoundOnceThenLogIn() {
        MainActivity main = mainScreen();
        // thirdPartyLogin backs out of the bind-phone screen and returns the user ID that ends up
        // logged in.
        String qqUser = thirdPartyLogin(main, R.id.iv_qq_login);
        Store.User user = server.state().user(qqUser);
        assertEquals("QQ用户", user.nickName);
        assertNotNull("the QQ avatar is uploaded", user.avatar);
        waitFor(() -> drawerName(main).equals("QQ用户"));

        // the second time the bind check finds the account
        logOutFromSettings(main);
        // A second QQ login after logging out returns the same user ID, so the account made the
        // first time is found again rather than made anew.
        assertEquals(qqUser, thirdPartyLogin(main, R.id.iv_qq_login));

        logOutFromSettings(main);
        String sinaUser = thirdPartyLogin(main, R.id.iv_sina_login);
        assertNotEquals(qqUser, sinaUser);
        assertEquals("新浪微博用户", server.state().user(sinaUser).nickName);
    }

    @Test
    public void weChatLoginNeedsTheWeChatApp() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.tv_author_name).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.iv_wx_login).performClick();
        // The toast is read right after the click with no wait, so the refusal happens
        // synchronously.
        assertEquals("您尚未安装微信或微信版本太低", ShadowToast.getTextOfLatestToast());
        assertFalse("no WeChat sign-in without the app", MFSnsUtil.isAuthorized(login, 5));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package under WeChat's package name is enough for the button to go on into
        // the third-party flow.
        shadowOf(login.getPackageManager()).installPackage(weChat);
        assertNotNull(thirdPartyLogin(main, R.id.iv_wx_login));
        assertEquals("微信用户", server.state().user(AccountUtils.getUserID()).nickName);
    }
}
