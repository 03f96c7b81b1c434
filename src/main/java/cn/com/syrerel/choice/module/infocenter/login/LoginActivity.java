/*
 * Runs the login screen. It offers SMS-code login by phone number, account login in a separate
 * screen, and QQ, Weibo and WeChat single sign-on. Tapping send validates the number and shows an
 * image captcha. Only a correct captcha triggers the SMS request, which then starts a 120-second
 * countdown posted to the UI through the handler. Phone, SMS and SSO logins all report to the
 * shared loginResult, whose success path marks Env.isLogin, posts a LoginMessageEvent and runs the
 * phone-binding step. Most outcomes end in finish, which may hand a result back or reopen the
 * screen named by aclass.
 */
package cn.com.syrerel.choice.module.infocenter.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.utils.app.SoftInputUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.operation.StringUtils;
import cn.com.syrerel.choice.ChoiceApp;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.common.LoginProgressDialog;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.infocenter.LoginMessageEvent;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.module.infocenter.setting.BindMobileActivity;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.NetworkUtils;
import cn.com.syrerel.choice.utils.RegisterUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.ImageCaptchaView;
import cn.com.syrerel.choice.wxapi.WXService;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsAuthListener;
import com.imofan.android.develop.sns.MFSnsSSOLogin;
import com.imofan.android.develop.sns.MFSnsUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for AccountLoginActivity (0x7B is 123). onActivityResult sends an OK result for
     * it to onLoginSuccessCallBack, while request code 0 is kept for BindMobileActivity.
     */
    public static final int ACCOUN_REQUESTCODE = 0x000007B;

    private TextView tv_login_account;
    private ImageView iv_qq_login;
    private ImageView iv_sina_login;
    private ImageView iv_wx_login;
    private EditText edt_phone;
    private EditText edt_captcha;
    private Button bt_login_commit;
    private TextView tv_send_captcha;
    private ImageView iv_back;
    private TextView tv_use_rule;
    private String mobile;
    private boolean isFromModify;

    /**
     * The screen that opened this login, taken from the "class" extra. finish reads it to decide
     * whether to return a result or launch that screen.
     */
    private Class<?> aclass;
    /**
     * Checked before Weibo, QQ and WeChat logins start. While it is true, those taps only record
     * their analytics counters.
     */
    private boolean isLoging = false;
    /**
     * The third-party user from the latest SSO callback, also passed on to AccountUtils.checkBind.
     */
    private MFSnsUser user = null;                         //三方登录信息
    /**
     * Holds the QQ or Weibo login object so onActivityResult can forward SDK results to it. WeChat
     * login uses WXService's own auth object and leaves this untouched.
     */
    private MFSnsSSOLogin ssoLogin;
    LoginProgressDialog progressDialog;
    /**
     * One callback object shared by the SMS login and all three SSO logins, so they all finish the
     * same way.
     */
    private LoginResult loginResult;
    /**
     * A non-empty value makes finish relaunch aclass with a "subscribed" extra.
     */
    private String subscribed = "";
    private boolean isFromMobileBind;//判断是否从绑定手机过来
    private ImageCaptchaView mImageCaptchaView;
    private String cookie;
    /**
     * Kept so onDestroy can interrupt the countdown.
     */
    private Thread countdownThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics counter recorded on every creation of the screen.
        CountUtils.incCounterAsyn(2461, "", Count.DEVIEC_ID);
    }

    @Override
    protected void getBundleData(Intent intent) {
        // Every extra is optional. A missing key leaves the field at its default: null class,
        // false flags, null mobile. The two-argument getString turns a missing or null
        // "subscribed" into "".
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                aclass = (Class<?>) bundle.getSerializable("class");
                subscribed = bundle.getString("subscribed", "");
                if (bundle.containsKey("isFromModify")) {
                    isFromModify = bundle.getBoolean("isFromModify");
                }
                if (bundle.containsKey("mobile")) {
                    mobile = bundle.getString("mobile");
                }
                if (bundle.containsKey("isFromMobileBind")) {
                    isFromMobileBind = bundle.getBoolean("isFromMobileBind");
                }
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void findViewById() {
        tv_login_account = (TextView) findViewById(R.id.tv_login_account);
        iv_qq_login = (ImageView) findViewById(R.id.iv_qq_login);
        iv_sina_login = (ImageView) findViewById(R.id.iv_sina_login);
        iv_wx_login = (ImageView) findViewById(R.id.iv_wx_login);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_captcha = (EditText) findViewById(R.id.edt_captcha);
        bt_login_commit = (Button) findViewById(R.id.bt_login_commit);
        tv_send_captcha = (TextView) findViewById(R.id.tv_send_captcha);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_use_rule = (TextView) findViewById(R.id.tv_use_rule);
        mImageCaptchaView = (ImageCaptchaView) findViewById(R.id.imgCaptchaView);
    }

    @Override
    protected void setListener() {
        tv_login_account.setOnClickListener(this);
        iv_qq_login.setOnClickListener(this);
        iv_sina_login.setOnClickListener(this);
        iv_wx_login.setOnClickListener(this);
        bt_login_commit.setOnClickListener(this);
        tv_send_captcha.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_use_rule.setOnClickListener(this);
        // Both watchers re-run invalidateEdit after every edit, so the login button tracks the two
        // fields.
        edt_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidateEdit();
            }
        });
        edt_captcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidateEdit();
            }
        });
        // The SMS request waits on this image captcha. Only a correct answer continues, and its
        // cookie is passed straight to getPhoneCaptcha. A wrong answer or a close does nothing
        // here.
        mImageCaptchaView.setCaptchaListener(new ImageCaptchaView.CaptchaListener() {
            @Override
            public void onCheck(boolean right, String cookie) {
                if (right) {
                    String phoneNumber = edt_phone.getText().toString().trim();
                    //获取手机验证码
                    getPhoneCaptcha(phoneNumber, cookie);
                }
            }

            @Override
            public void onClose() {
            }
        });
    }

    /**
     * Enables login only when both fields are non-blank after trimming. For example, phone
     * "13812345678" with captcha "  " gives a grey, disabled button. Both fields filled gives the
     * active colour and enables it.
     */
    private void invalidateEdit() {
        if (edt_phone.getText() == null || edt_phone.getText().toString().trim().equals("")
                || edt_captcha.getText() == null || edt_captcha.getText().toString().trim().equals("")) {
            bt_login_commit.setBackgroundColor(Color.parseColor("#dddddd"));
            bt_login_commit.setTextColor(Color.parseColor("#ffffff"));
            bt_login_commit.setEnabled(false);
        } else {
            bt_login_commit.setBackgroundColor(Color.parseColor("#d0c8ad"));
            bt_login_commit.setTextColor(Color.parseColor("#ffffff"));
            bt_login_commit.setEnabled(true);
        }
    }

    @Override
    protected void init() {
        progressDialog = new LoginProgressDialog(this);
        // Success path: fetches the task list and records analytics, then posts the login event
        // and sets Env.isLogin. It then dismisses the progress dialog and moves on to phone
        // binding.
        loginResult = new LoginResult() {
            @Override
            public void handleSuccess(Account accunt) {
                //获取任务列表
                UploadTaskUtils.getAllTasks(LoginActivity.this, false);
                //用户登录
                CountUtils.incCounterAsyn(2466, "", Count.DEVIEC_ID);
                Mofang.onExtEvent(LoginActivity.this, 5191, "event", "", 0, null, "", "");
                // The account type only selects analytics labels and event ids. A type outside 1
                // to 5 records nothing extra.
                switch (accunt.getType()) {
                    case 1:
                        Mofang.onEvent(mContext, "passport_login_suc", "太平洋通行证登录");
                        Mofang.onExtEvent(LoginActivity.this, 5202, "event", "", 0, null, "", "");
                        break;
                    case 2://微博登录
                        Mofang.onEvent(mContext, "passport_login_suc", "新浪微博");
                        Mofang.onExtEvent(LoginActivity.this, 5199, "event", "", 0, null, "", "");
                        break;
                    case 3://qq登录
                        Mofang.onEvent(mContext, "passport_login_suc", "qq");
                        Mofang.onExtEvent(LoginActivity.this, 5200, "event", "", 0, null, "", "");
                        break;
                    case 4://微信登录
                        Mofang.onEvent(mContext, "passport_login_suc", "微信");
                        Mofang.onExtEvent(LoginActivity.this, 5201, "event", "", 0, null, "", "");
                        break;
                    case 5:
                        Mofang.onExtEvent(LoginActivity.this, 5203, "event", "", 0, null, "", "");
                        break;
                }

                // Posted before the mContext check, so subscribers hear of the login even when
                // this screen's context is gone.
                EventBus.getDefault().post(new LoginMessageEvent());

                Env.isLogin = true;
                // With no context the dialog and the binding step are skipped, and the screen
                // stays as it is.
                if (mContext == null) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                onLoginSuccessCallBack(accunt);
            }

            @Override
            public void handleFailure() {
            }

            // Failure dismisses the dialog and shows the server message through the application
            // context. If the message is empty, it shows a generic text.
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                super.onFailure(errorCode, errorMessage);
                if (mContext == null) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(ChoiceApp.mAppContext, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChoiceApp.mAppContext, "出错", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Prefills a passed-in number and puts the cursor after its last digit. This relies on
        // findViewById having already set edt_phone.
        if (!StringUtils.isEmpty(mobile)) {
            edt_phone.setText(mobile);
            edt_phone.setSelection(mobile.length());
        }
    }

    /**
     * 登录成功后绑定手机号
     */
    private void onLoginSuccessCallBack(final Account accunt) {
        // A null account does nothing, and the screen stays open. After bindPhoneNum responds,
        // type 5 accounts finish with RESULT_OK. Other types open BindMobileActivity with request
        // code 0, whose OK result onActivityResult then handles. A failed bind call still marks
        // the user logged in and finishes with RESULT_OK.
        if (accunt != null) {
            RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    if (accunt.getType() == 5) {
                        Env.isLogin = true;
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    } else {
                        IntentUtils.startActivityForResult(mContext, BindMobileActivity.class, null, 0);
                    }
                }

                @Override
                public void onFailure(int code, String response) {
                    super.onFailure(code, response);
                    Env.isLogin = true;
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
            });
        }
    }

    /**
     * qq登录
     */
    private void qqLogin() {
        Mofang.onEvent(this, "passport_login", "qq");
        // QQ login passes 3 both to SSOLogin and to checkBind.
        MFSnsAuthListener lis = new MFSnsAuthListener() {
            @Override
            public void onSucceeded(Context context, MFSnsUser user) {
                LoginActivity.this.user = user;
                AccountUtils.checkBind(user, 3, loginResult);

            }

            @Override
            public void onFail(Context context, String message) {
                super.onFail(context, message);
            }
        };
        ssoLogin = new MFSnsSSOLogin();
        ssoLogin.SSOLogin(this, 3, lis);
        // Recorded as soon as SSOLogin returns, which is when the sign-in starts, not when it
        // succeeds.
        Mofang.onEvent(this, "passport_login_suc1", "qq");
    }

    /**
     * 新浪微博登录
     */
    private void sinaLogin() {
        Mofang.onEvent(this, "passport_login", "新浪微博");
        // For Weibo, SSOLogin takes 1 while checkBind takes 2, so the two calls use separate
        // codes.
        MFSnsAuthListener lis = new MFSnsAuthListener() {
            @Override
            public void onSucceeded(Context context, MFSnsUser user) {
                LoginActivity.this.user = user;
                AccountUtils.checkBind(user, 2, loginResult);

            }

            @Override
            public void onFail(Context context, String message) {
                super.onFail(context, message);
            }
        };
        ssoLogin = new MFSnsSSOLogin();
        ssoLogin.SSOLogin(this, 1, lis);
        Mofang.onEvent(this, "passport_login_suc1", "新浪微博");
    }

    private void wxLogin() {
        Mofang.onEvent(this, "passport_login", "微信");
        // Without WeChat installed, the user gets a toast and the dialog that onClick just showed
        // is dismissed before returning.
        if (!WXService.getWXAPI(this).isWXAppInstalled()) {
            ToastUtils.show(this, "您尚未安装微信或微信版本太低", Toast.LENGTH_SHORT);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }
        // This listener overrides only onSucceeded. A WeChat failure therefore goes to the
        // library's default handling.
        MFSnsAuthListener lis = new MFSnsAuthListener() {
            @Override
            public void onSucceeded(Context context, MFSnsUser user) {
                LoginActivity.this.user = user;
                AccountUtils.checkBind(user, 4, loginResult);

            }
        };
        WXService.getSsoAuth().SSOLogin(this, 5, lis);
        Mofang.onEvent(this, "passport_login_suc1", "微信");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoLogin != null) {
            ssoLogin.onActivityResult(requestCode, resultCode, data);
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case ACCOUN_REQUESTCODE: //账号登录
                        onLoginSuccessCallBack(AccountUtils.getLoginAccount());
                        break;
                    case 0: //手机号绑定完成
                        Env.isLogin = true;
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                    default:
                        Env.isLogin = true;
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_use_rule://使用协议
                IntentUtils.startActivity(this, UserRuleActivity.class, null);
                break;
            case R.id.iv_back:
                CountUtils.incCounterAsyn(2465, "", Count.DEVIEC_ID);
                Mofang.onExtEvent(this, 5190, "event", "", 0, null, "", "");

                // Coming from modify, back opens MainActivity with "isClose" set instead of
                // popping this screen.
                if (isFromModify) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("isClose", true);
                    startActivity(intent);
                } else {
                    // Coming from mobile binding, back still returns RESULT_OK, but with
                    // "isCancelLogin" set so the caller can tell a cancel from a login.
                    if (isFromMobileBind) {
                        getIntent().putExtra("isCancelLogin", true);
                        setResult(Activity.RESULT_OK, getIntent());
                    }
                    SoftInputUtils.closedSoftInput(this);
                    onBackPressed();
                }
                break;

            case R.id.tv_send_captcha: // 点击获取验证码

                // The send button does not request the SMS itself. It shows and loads the image
                // captcha, and the request waits for onCheck.
                if (validatePhone()) { //验证手机号

                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        //获取短信验证码
                        mImageCaptchaView.setVisibility(View.VISIBLE);
                        mImageCaptchaView.getCaptcha();
                    } else {
                        ToastUtils.showShort(mContext, "网络异常");
                    }
                }
                break;

            case R.id.bt_login_commit: //提交登录

                //提交登录 adyun 点击次数
                CountUtils.incCounterAsyn(2462, "", Count.DEVIEC_ID);
                Mofang.onExtEvent(this, 5197, "event", "", 0, null, "", "");
                // Because && short-circuits, the captcha is checked only after the phone passes,
                // so at most one error toast appears.
                if (validatePhone() && validateCaptcha()) {
                    //加载对话框
                    progressDialog.show();
                    freeLogin();
                }
                break;

            case R.id.tv_login_account: //帐号登录
                Mofang.onEvent(mContext, "passport_login", "太平洋通行证登录");

                //adyun 账号登录点击次数
                CountUtils.incCounterAsyn(2463, "", Count.DEVIEC_ID);
                Mofang.onExtEvent(this, 5188, "event", "", 0, null, "", "");

                // Passes this screen's own extras on. An OK result with ACCOUN_REQUESTCODE later
                // runs the binding step with AccountUtils.getLoginAccount().
                IntentUtils.startActivityForResult(this, AccountLoginActivity.class, getIntent().getExtras(), ACCOUN_REQUESTCODE);
                break;

            case R.id.iv_sina_login: //微博登录adyun 点击次数
                CountUtils.incCounterAsyn(2468, "", Count.DEVIEC_ID);
                Mofang.onExtEvent(this, 5193, "event", "", 0, null, "", "");

                if (!isLoging) {
                    // Written out in full because the imported NetworkUtils is the project's own
                    // class with the same simple name.
                    if (cn.com.pc.framwork.utils.network.NetworkUtils.isNetworkAvailable(this)) {
                        progressDialog.show();
                        sinaLogin();
                    } else {
                        ToastUtils.showShort(this, "网络异常，请检查网络");
                    }
                }
                break;

            case R.id.iv_qq_login: //qq登录adyun 点击次数

                CountUtils.incCounterAsyn(2469, "", Count.DEVIEC_ID);
                Mofang.onExtEvent(this, 5194, "event", "", 0, null, "", "");

                // Here return and break behave the same, since nothing follows the switch.
                if (isLoging) {
                    return;
                } else {
                    if (cn.com.pc.framwork.utils.network.NetworkUtils.isNetworkAvailable(this)) {
                        progressDialog.show();
                        qqLogin();
                    } else {
                        ToastUtils.showShort(this, "网络异常，请检查网络");
                    }
                }
                break;

            case R.id.iv_wx_login://微信

                CountUtils.incCounterAsyn(2470, "", Count.DEVIEC_ID);

                Mofang.onExtEvent(this, 5195, "event", "", 0, null, "", "");

                if (isLoging) {
                    return;
                } else {
                    if (cn.com.pc.framwork.utils.network.NetworkUtils.isNetworkAvailable(this)) {
                        progressDialog.show();
                        wxLogin();
                    } else {
                        ToastUtils.showShort(this, "网络异常，请检查网络");
                    }
                }
                break;
        }
    }

    /**
     * 验证码非空验证
     */
    private boolean validateCaptcha() {
        // Only checks that the code is non-empty. Its content is not checked here.
        boolean success = false;
        if (TextUtils.isEmpty(edt_captcha.getText().toString())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            success = true;
        }
        return success;
    }

    /**
     * 手机号码格式验证
     */
    private boolean validatePhone() {
        boolean success = false;
        // An empty field shows "required" and skips the format check.
        if (edt_phone.getText().toString() == null || edt_phone.getText().toString().equals("")) {
            Toast.makeText(this, "手机号必须输入", Toast.LENGTH_SHORT).show();
        } else {
            // Accepts a 1, one digit from 3 to 8, then exactly nine digits, and matches()
            // requires the whole string. For example, 13812345678 is 1, 3, then nine digits, which
            // is 11 characters.
            String regExp = "^[1][3-8]\\d{9}";
            // The pattern runs on the raw field text without trimming, so " 13812345678" with a
            // leading space fails.
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(edt_phone.getText().toString());
            if (!m.matches()) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                //验证手机号 通过
                success = true;
            }
        }
        return success;
    }

    /**
     * 获取手机验证码
     */
    private void getPhoneCaptcha(String phoneNumber, String cookie) {

        // 请求服务器下发验证码
        RegisterUtils.getFreeLogionPhoneCaptcha(
                phoneNumber, true, false, null, cookie,
                new RegisterUtils.RegisterListener() {

                    // On success, shows a long toast and starts the 120-second lockout of the send
                    // button. Without a context both are skipped.
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        //验证码下发成功
                        if (mContext == null) {
                            return;
                        }
                        ToastUtils.showLong(mContext, "验证码已下发，请注意查收短信");
                        //倒计时
                        startCountdown();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }

                    // The server's response text is shown as the toast as it is.
                    @Override
                    public void onFailure(int code, String response) {
                        super.onFailure(code, response);
                        if (mContext == null) {
                            return;
                        }
                        ToastUtils.showLong(mContext, response);
                    }
                }
        );
    }

    /**
     * 免密码登录
     */
    private void freeLogin() {
        // Both values are sent untrimmed, exactly as typed.
        String phoneNumber = edt_phone.getText().toString();
        String smsCode = edt_captcha.getText().toString();
        AccountUtils.freeLogin(phoneNumber, smsCode, loginResult);
    }

    /**
     * Disables the send button, then counts down on a worker thread: 121 messages from 120 to 0,
     * one per second, so the button stays disabled about two minutes. An interrupted sleep ends
     * the countdown; onDestroy interrupts it.
     */
    private void startCountdown() {
        // The button is disabled before the thread starts, so a second tap cannot start a second
        // countdown.
        tv_send_captcha.setEnabled(false);
        tv_send_captcha.setClickable(false);
        // The worker only sleeps and posts messages. All view changes happen in handler, which was
        // created on the thread that built the activity.
        countdownThread = new Thread() {

            @Override
            public void run() {
                super.run();

                // Counts 120 down to 0 inclusive: 121 messages, one each second.
                for (int time = 120; time >= 0; time--) {

                    // what = 1 marks a countdown tick, and arg1 carries the seconds left.
                    Message msg = new Message();
                    msg.arg1 = time;
                    msg.what = 1;

                    handler.sendMessage(msg);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Returning on interrupt stops posting, which is how onDestroy ends the
                        // countdown.
                        return;
                    }
                }
            }
        };

        countdownThread.start();
    }


    /**
     * 更新倒计时状态
     */
    Handler handler = new Handler() {

        // Each tick shows the seconds left in grey; arg1 = 45 shows "45s". The tick with 0 then
        // restores the button's state, colour and label.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) { // 更新倒计时显示
                tv_send_captcha.setTextColor(Color.parseColor("#666666"));
                tv_send_captcha.setText(msg.arg1 + "s");
                if (msg.arg1 == 0) {// 倒计时结束
                    tv_send_captcha.setEnabled(true);
                    tv_send_captcha.setClickable(true);
                    tv_send_captcha.setTextColor(Color.parseColor("#928351"));
                    tv_send_captcha.setText("发送验证码");
                }

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // 统计
        Mofang.onResume(this, "注册/登录页");
        Mofang.onExtEvent(mContext, 4100, "page", "", 0, null, "", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed here so the dialog never outlives the visible screen, even if a login callback
        // never arrives.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Mofang.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Interrupting the thread and clearing queued messages stops any countdown tick from
        // touching views after destruction.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish is called explicitly so the override's redirect logic runs as the screen leaves.
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {

        // Acts only when a caller screen other than this one was given and the user is now logged
        // in. Article and interaction detail screens get RESULT_OK. Any other caller is launched
        // again with a "subscribed" extra, but only if subscribed is non-empty. In every case the
        // screen closes with the bottom slide-out animation.
        if (aclass != null && aclass != LoginActivity.class && AccountUtils.isLogin()) {
            if (aclass == ArticleActivity.class || aclass == InteractionDetailActivity.class) {
                setResult(RESULT_OK);
            } else {
                if (subscribed != null && !subscribed.equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("subscribed", "subscribed");
                    IntentUtils.startActivity(this, aclass, bundle);
                }
            }
        }
        super.finish();
        mActivity.overridePendingTransition(0, R.anim.push_bottom_out);
    }
}
