/*
 * Shows a full-screen login popup that signs the user in with a phone number and an SMS code,
 * through three social SSO channels, or by opening AccountLoginActivity. For phone login,
 * getPhoneCaptcha asks for an SMS code. If the server wants an image captcha first, getCaptchaPic
 * loads the image and a session cookie, the image dialog opens, and its commit sends the request
 * again with the typed text. A sent code starts a 120-second countdown; a background thread posts
 * ticks to the handler, which redraws the send button. Every login path reports to the single
 * loginResult, whose success logs events, posts LoginMessageEvent and dismisses the popup.
 */
package cn.com.syrerel.choice.module.infocenter.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.ChoiceApp;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.module.infocenter.LoginMessageEvent;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.RegisterUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.wxapi.WXService;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsAuthListener;
import com.imofan.android.develop.sns.MFSnsSSOLogin;
import com.imofan.android.develop.sns.MFSnsUser;
import com.imofan.android.develop.sns.MFSnsUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Root view of the login layout, inflated in the constructor and set as this popup's content.
     */
    private View conentView;
    private Activity context;
    private TextView tv_login_account;
    private ImageView iv_qq_login, iv_sina_login, iv_wx_login;
    private EditText edt_phone, edt_captcha;
    private Button bt_login_commit;
    private TextView tv_send_captcha;
    private ImageView iv_back;// 退出登陆按钮
    private TextView tv_use_rule;

    /**
     * Created fresh for each qqLogin or sinaLogin SSO attempt that needs authorization.
     */
    private MFSnsSSOLogin ssoLogin;
    /**
     * Checked before each social login starts, so a click while it is true starts nothing.
     */
    private boolean isLoging = false;
    /**
     * Social user shared by the SSO callbacks and wxLogin. wxLogin reuses a non-null value instead
     * of fetching the user again.
     */
    private MFSnsUser user = null;
    private LoginResult loginResult;
    /**
     * Second full-screen popup holding dialogView, used to enter an image captcha. It is built by
     * initDialog, so it is null until init has run.
     */
    private PopupWindow captchaDialog = null;
    private View dialogView;
    private EditText dialog_edt_captcha = null;
    private ImageView dialog_img_captcha = null;
    private TextView dialog_txt_next = null;
    private TextView dialog_txt_commit;
    private TextView dialog_txt_cancle;
    /**
     * Session cookie from the latest captcha image response, sent with each later phone-captcha
     * request. It stays null until an image has been fetched.
     */
    private String cookie;
    /**
     * Runs on the thread that created this popup and updates views for background work. A message
     * with what 1 is a countdown tick carrying the remaining seconds in arg1. Any other message
     * with a non-null obj is a decoded captcha Bitmap. A failed decode gives a null obj, and the
     * message is then ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                    tv_send_captcha.setTextColor(Color.parseColor("#FFF4F4F4"));
                    tv_send_captcha.setText(msg.arg1+ "s");
                    // The last tick, arg1 0, restores the enabled send button and its label. Ticks
                    // 120 to 1 leave it disabled and show the seconds, for example "57s".
                    if(msg.arg1 == 0){
                        tv_send_captcha.setEnabled(true);
                        tv_send_captcha.setClickable(true);
                        tv_send_captcha.setTextColor(Color.parseColor("#928351"));
                        tv_send_captcha.setText("发送验证码");
                    }
            }else if(msg.obj != null){
                dialog_img_captcha.setImageBitmap((Bitmap)msg.obj);
            }
        }
    };

    /**
     * Order matters here. dialogView must be inflated before initView, which looks up the dialog
     * widgets inside it. setListener needs those widgets. init builds loginResult and then calls
     * initDialog, which uses dialogView as the dialog's content.
     */
    public LoginPopupWindow(Activity context) {
        super();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // 设置布局的参数
        conentView = inflater.inflate(R.layout.activity_login, null);
        setContentView(conentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Fully transparent background, since the alpha byte is 00. Setting a background drawable
        // lets outside touches and back presses dismiss a PopupWindow.
        ColorDrawable dw = new ColorDrawable(0x00ffeeaa);// 设置弹出窗体的背景
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.FROM_BOTTOM_IN);

        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_captch, null);

        initView(conentView);
        setListener();
        init();
        // 登陆页面
        CountUtils.incCounterAsyn(2461, "", Count.DEVIEC_ID);

    }

    /**
     * Looks up the login widgets in the given root and the image-captcha widgets in dialogView.
     * Every later method assumes these fields are non-null.
     */
    protected void initView(final View conentView) {
        tv_login_account = (TextView) conentView.findViewById(R.id.tv_login_account);
        iv_qq_login = (ImageView) conentView.findViewById(R.id.iv_qq_login);
        iv_sina_login = (ImageView) conentView.findViewById(R.id.iv_sina_login);
        iv_wx_login = (ImageView) conentView.findViewById(R.id.iv_wx_login);
        edt_phone = (EditText) conentView.findViewById(R.id.edt_phone);
        edt_captcha = (EditText) conentView.findViewById(R.id.edt_captcha);
        bt_login_commit = (Button) conentView.findViewById(R.id.bt_login_commit);
        tv_send_captcha = (TextView) conentView.findViewById(R.id.tv_send_captcha);
        iv_back = (ImageView) conentView.findViewById(R.id.iv_back);
        tv_use_rule = (TextView) conentView.findViewById(R.id.tv_use_rule);

        //图片验证码dialog
        dialog_edt_captcha = (EditText) dialogView.findViewById(R.id.dialog_edt_captcha);
        dialog_img_captcha = (ImageView) dialogView.findViewById(R.id.iv_captcha);
        dialog_txt_next = (TextView) dialogView.findViewById(R.id.dialog_txt_next);
        dialog_txt_commit = (TextView) dialogView.findViewById(R.id.dialog_txt_commit);
        dialog_txt_cancle = (TextView) dialogView.findViewById(R.id.dialog_txt_cancle);
    }

    /**
     * Clearing both fields after closing fires their TextWatchers. invalidateEdit then disables
     * the commit button, so the next showing starts with empty input and a disabled button.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        edt_phone.setText("");
        edt_captcha.setText("");
    }

    /**
     * One OnClickListener, this popup, serves the login widgets and the dialog widgets. onClick
     * tells them apart by view id. The two TextWatchers re-check the commit button after every
     * edit.
     */
    protected void setListener() {
        tv_login_account.setOnClickListener(this);
        iv_qq_login.setOnClickListener(this);
        iv_sina_login.setOnClickListener(this);
        iv_wx_login.setOnClickListener(this);
        bt_login_commit.setOnClickListener(this);
        tv_send_captcha.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_use_rule.setOnClickListener(this);
        dialog_txt_next.setOnClickListener(this);
        dialog_txt_commit.setOnClickListener(this);
        dialog_txt_cancle.setOnClickListener(this);

        edt_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                invalidateEdit();
            }
        });
        edt_captcha.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                invalidateEdit();
            }
        });
    }

    /**
     * Enables and highlights the commit button only when both the phone and the code are non-blank
     * after trimming. For example, a phone of "   " trims to "", so the button is greyed and
     * disabled.
     */
    private void invalidateEdit() {
        if (edt_phone.getText() != null && !edt_phone.getText().toString().trim().equals("") && edt_captcha.getText() != null &&
            !edt_captcha.getText().toString().trim().equals("")) {
            bt_login_commit.setBackgroundColor(Color.parseColor("#CF0010"));
            bt_login_commit.setTextColor(Color.parseColor("#ffffff"));
            bt_login_commit.setEnabled(true);
        } else {
            bt_login_commit.setBackgroundColor(Color.parseColor("#00000000"));
            bt_login_commit.setTextColor(Color.parseColor("#434343"));
            bt_login_commit.setEnabled(false);
        }
    }

    /**
     * Builds the callback shared by all login paths, then the image-captcha dialog. It must run
     * before any login or captcha request, because those read loginResult and captchaDialog.
     */
    protected void init() {
        loginResult = new LoginResult() {
            @Override
            public void handleFailure() {
            }

            @Override
            public void handleSuccess(Account accunt) {

                CountUtils.incCounterAsyn(2466, "", Count.DEVIEC_ID);
                switch (accunt.getType()) {
                    case 1:
                        Mofang.onEvent(context, "passport_login_suc", "太平洋通行证登录");
                        break;
                    case 2:
                        Mofang.onEvent(context, "passport_login_suc", "新浪微博");
                        break;
                    case 3:
                        Mofang.onEvent(context, "passport_login_suc", "qq");
                        break;
                    case 4:
                        Mofang.onEvent(context, "passport_login_suc", "微信");
                        break;
                    case 5:
                        Mofang.onEvent(context, "passport_login_suc", "电话号码");
                        break;
                }



            switch (Config.DIFFER_LOGIN_SUCCESS) {
                case 101:
                    Mofang.onEvent(context, "不同入口登录成功统计", "【未登录】文章终端页-点击收藏");
                    break;
                case 102:
                    Mofang.onEvent(context, "不同入口登录成功统计", "【未登录】专题主页-点击订阅");
                    break;
                case 103:
                    Mofang.onEvent(context, "不同入口登录成功统计", "【未登录】活动详情页-点击收藏");
                    break;
                case 104:
                    Mofang.onEvent(context, "不同入口登录成功统计", "【未登录】个人中心主页-点击用户头像");
                    break;
                case 105:
                    Mofang.onEvent(context, "不同入口登录成功统计", "【未登录】个人中心主页-点击我的收藏");
                    break;
                case 106:
                Mofang.onEvent(context, "不同入口登录成功统计", "【未登录】个人中心主页-点击我的订阅");
                break;
            }
				// Subscribers to LoginMessageEvent learn that login succeeded. The dismiss that
				// follows also clears the input fields.
				EventBus.getDefault().post(new LoginMessageEvent());
				LoginPopupWindow.this.dismiss();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
				super.onFailure(errorCode,errorMessage);
				if (!TextUtils.isEmpty(errorMessage)){
					Toast.makeText(ChoiceApp.mAppContext,errorMessage,Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ChoiceApp.mAppContext,"出错",Toast.LENGTH_SHORT).show();
				}
            }
        };
        initDialog();

    }

    /**
     * Fetches a new image captcha. The response headers give the session cookie, and the body is
     * decoded on the callback thread. The Bitmap is then passed to the handler, because only the
     * view thread may set the ImageView. Missing headers, a missing stream or a null context end
     * the callback without touching any state.
     */
    private void getCaptchaPic(){
        HttpManager.RequestCallBack callBack = new HttpManager.RequestCallBack() {
            @Override
            public void onReceiveResponse(HttpManager.PCResponse pcResponse) {
                if(context == null
                        ||pcResponse.getHeaders() == null   || pcResponse.getInputStream() ==null){
                    return;
                }
                if(pcResponse.getHeaders() != null) {
                    Map<String, List<String>> headers = pcResponse.getHeaders();
                    List<String> list = null;
                    // The header is checked in two spellings. The first value is cut at its first
                    // ';', so "a=1; Path=/" keeps only "a=1" as the cookie.
                    if(headers.containsKey("Set-Cookie") ||  headers.containsKey("set-cookie")){
                        if(headers.get("Set-Cookie") != null) {
                            list = headers.get("Set-Cookie");
                        }else{
                            list =  headers.get("set-cookie");
                        }
                        if(list != null && list.size()>0) {
                            String str = list.get(0);
                            if (!TextUtils.isEmpty(str)) {
                                cookie = str.split(";")[0].trim();
                            }
                        }
                    }
                }

                //content  为输入数据流，我们直接装在bitmap
                Bitmap bitmap = BitmapFactory.decodeStream(pcResponse.getInputStream());
                // obtainMessage leaves what at 0, so the handler treats this message as an image,
                // not a countdown tick.
                Message msg = handler.obtainMessage();
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }

            @Override
            public void onReceiveFailure(Exception e) {

            }
        };
        // POST with an empty body, asking for UTF-8 request and response encoding. The body
        // arrives as a raw stream, not as text.
        HttpManager.getInstance().asyncRequestForInputStream(Urls.GET_CAPTCHA + "?req_enc=utf-8&resp_enc=utf-8", callBack, HttpManager.RequestMode.POST,"",null,null);
    }

    /**
     * Sets up the captcha dialog the same way as this popup, full screen, focusable and
     * transparent, so outside touches and back close it. It is only shown later, from onClick or
     * getPhoneCaptcha.
     */
    private void initDialog() {
        captchaDialog = new PopupWindow(context);
        // 设置布局的参数
        captchaDialog.setContentView(dialogView);
        captchaDialog.setWidth(LayoutParams.MATCH_PARENT);
        captchaDialog.setHeight(LayoutParams.MATCH_PARENT);
        captchaDialog.setFocusable(true);
        captchaDialog.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00ffeeaa);// 设置弹出窗体的背景
        captchaDialog.setBackgroundDrawable(dw);
        captchaDialog.update();


    }

    /**
     * QQ login uses SSO channel 3 and bind type 3. When the channel is already authorized and a
     * stored user exists, it binds at once and returns. Otherwise it falls through to a new SSO
     * login, whose callback stores the user in the field before binding.
     */
    private void qqLogin() {
        Mofang.onEvent(context, "passport_login", "qq");
        if (MFSnsUtil.isAuthorized(context, 3)) {
            MFSnsUser user = MFSnsUtil.getOpenUser(context, 3);
            if(user !=null){
                AccountUtils.checkBind(user, 3, loginResult);
                return;
            }
        }
        MFSnsAuthListener listener = new MFSnsAuthListener() {
            @Override
            public void onSucceeded(Context context, MFSnsUser openUser) {
                user = openUser;
                AccountUtils.checkBind(user, 3, loginResult);
            }
        };
        // TODO注意：要检查账号，还得提交对应的登录方式
        ssoLogin = new MFSnsSSOLogin();
        ssoLogin.SSOLogin(context, 3, listener);
    }

    /**
     * Uses SSO channel 1 but bind type 2 for checkBind, so the channel number and the account type
     * differ. An authorized channel binds its stored user straight away. Otherwise SSO runs and
     * its callback stores the user and binds.
     */
    private void sinaLogin() {
        Mofang.onEvent(context, "passport_login", "新浪微博");
        if (MFSnsUtil.isAuthorized(context, 1)) {
            MFSnsUser user = MFSnsUtil.getOpenUser(context, 1);
            AccountUtils.checkBind(user, 2, loginResult);

        } else {
            MFSnsAuthListener listener = new MFSnsAuthListener() {
                @Override
                public void onSucceeded(Context context, MFSnsUser openUser) {
                    user = openUser;
                    AccountUtils.checkBind(user, 2, loginResult);
                }
            };
            ssoLogin = new MFSnsSSOLogin();
            ssoLogin.SSOLogin(context, 1, listener);
        }
    }

    /**
     * Uses SSO channel 5 and bind type 4. When authorized, it reuses the field user if it is set,
     * and otherwise fetches the stored one and keeps it in the field. Unauthorized logins go
     * through WXService's SSO object rather than a new MFSnsSSOLogin. The install warning toast
     * does not stop the flow.
     */
    private void wxLogin() {
        Mofang.onEvent(context, "passport_login", "微信");

        if (!WXService.getWXAPI(context).isWXAppInstalled()) {
            ToastUtils.show(context, "您尚未安装微信或微信版本太低", Toast.LENGTH_SHORT);
        }

        if (MFSnsUtil.isAuthorized(context, 5)) { //已经授权过了，直接取信息
            if(user!=null){
                AccountUtils.checkBind(user, 4, loginResult);
            }else{
               user = MFSnsUtil
                    .getOpenUser(context, 5);
                AccountUtils.checkBind(user, 4, loginResult);
            }
        } else {
            MFSnsAuthListener listener = new MFSnsAuthListener() {
                @Override
                public void onSucceeded(Context context, MFSnsUser openUser) {
                    user = openUser;
                    AccountUtils.checkBind(user, 4, loginResult);
                }

            };
            WXService.getSsoAuth().SSOLogin(context, 5, listener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_use_rule:
                captchaDialog.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            case R.id.iv_back:// 取消登陆
                // 取消登陆
                CountUtils.incCounterAsyn(2465, "", Count.DEVIEC_ID);
                dismiss();
                break;
            case R.id.tv_send_captcha:// 获取验证码
                // The first request goes without an image captcha. getPhoneCaptcha opens the image
                // dialog only if the server demands one.
                if (validatePhone()) {
                    getPhoneCaptcha(false,false,null);
                }
                break;
            case R.id.bt_login_commit:// 提交登陆
                CountUtils.incCounterAsyn(2462, "", Count.DEVIEC_ID);
                // Runs both checks even though the button is enabled only for non-blank input. The
                // phone must also match the number pattern before freeLogin sends anything.
                if (validatePhone() && validateCaptcha()) {
                    freeLogin();
                }
                break;
            case R.id.tv_login_account:// 用通行证登陆
                //行证登录
                Mofang.onEvent(context, "passport_login", "太平洋通行证登录");
                CountUtils.incCounterAsyn(2463, "", Count.DEVIEC_ID);
                // Passes request code 123 to IntentUtils, and the popup closes right after the
                // launch.
                IntentUtils.startActivityForResult(context, AccountLoginActivity.class, null, 123);
                dismiss();
                break;
            case R.id.iv_sina_login:// 新浪登陆
                // 新浪微博登陆
                CountUtils.incCounterAsyn(2468, "", Count.DEVIEC_ID);
                if (!isLoging) {
                    sinaLogin();
                }
                break;
            case R.id.iv_qq_login:// QQ登录
                // QQ登录
                CountUtils.incCounterAsyn(2469, "", Count.DEVIEC_ID);
                if (!isLoging) {
                    qqLogin();
                }
                break;
            case R.id.iv_wx_login:// 微信登陆
                // 微信登陆
                CountUtils.incCounterAsyn(2470, "", Count.DEVIEC_ID);
                if (!isLoging) {
                    wxLogin();
                }
                break;
            case R.id.dialog_txt_next:
                getCaptchaPic();
                break;
            case R.id.dialog_txt_commit:
                if(validateImgCaptcha()){
                    // The second pass sets isCheckVerCode and sends the trimmed image text. The
                    // cookie stored by getCaptchaPic goes with it.
                    getPhoneCaptcha(true,false,dialog_edt_captcha.getText().toString().trim());
                }
                break;
            case R.id.dialog_txt_cancle:
                if(captchaDialog.isShowing()){
                    captchaDialog.dismiss();
                }
                break;

        }
    }

    /**
     * Returns true when the image-captcha field is not empty by the project's TextUtils. On false
     * it shows a prompt toast.
     */
    private boolean validateImgCaptcha(){
        boolean isOk = false;
        if(TextUtils.isEmpty(dialog_edt_captcha.getText().toString())){
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
        }else{
            isOk = true;
        }
        return isOk;
    }

    /**
     * Same check as validateImgCaptcha, applied to the SMS code field.
     */
    private boolean validateCaptcha(){
        boolean isOk = false;
        if (TextUtils.isEmpty(edt_captcha.getText().toString())) {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
        }else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * The input is matched untrimmed, so " 13812345678" with a leading space fails. "12812345678"
     * also fails, because its second digit is outside 3 to 8. Empty input gets its own "required"
     * toast.
     */
    private boolean validatePhone() {
        boolean isOk = false;
        if (edt_phone.getText().toString() != null && !edt_phone.getText().toString().equals("")) {
            // A leading 1, one digit from 3–8, then exactly nine digits. For example,
            // "13812345678" matches.
            final String regExp = "^[1][3-8]\\d{9}";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(edt_phone.getText().toString());
            if (!m.matches()) {
                Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                isOk = true;
            }
        } else {
            Toast.makeText(context, "手机号必须输入", Toast.LENGTH_SHORT).show();
        }
        return isOk;
    }

    /**
     *
     * @param isCheckVerCode 是否需要验证验证码
     * @param isRegist 只获取语音验证码
     */
    private void getPhoneCaptcha(boolean isCheckVerCode,boolean isRegist,String captcha) {

        RegisterUtils.getFreeLogionPhoneCaptcha(edt_phone.getText().toString(), isCheckVerCode,isRegist,captcha,cookie,new RegisterUtils.RegisterListener() {
            @Override
            public void onSuccess(JSONObject success) {
                super.onSuccess(success);
                if(this == null){
                    return;
                }
                if(captchaDialog.isShowing())
                    captchaDialog.dismiss();
                startCountdown();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);

            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                if(this == null){
                    return;
                }
                // Status -2, or a message that the captcha is wrong, means an image captcha is
                // needed. A fresh image is fetched and the dialog is shown, or shown again. Any
                // other failure closes the dialog and toasts the server text.
                if(statusCode == -2 || (content != null && !content.equals("") && (content.contains("验证码不正确") || content.contains("验证码错误")))){
                    getCaptchaPic();
                    //弹出输入图片验证码dialog
                    captchaDialog.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER,0,0);
                }else{
                    if(captchaDialog.isShowing())
                        captchaDialog.dismiss();
                    Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the raw, untrimmed phone and code to AccountUtils.freeLogin. The outcome arrives
     * through loginResult.
     */
    private void freeLogin() {
        Mofang.onEvent(context, "passport_login", "电话号码");
        String phone = edt_phone.getText().toString();
        String captcha = edt_captcha.getText().toString();
        AccountUtils.freeLogin(phone, captcha, loginResult);
    }

    /**
     * Disables the send button, then starts a thread that posts 121 ticks, from 120 down to 0,
     * about one second apart. A new thread starts on each success, and the handler re-enables the
     * button only on the 0 tick.
     */
    private void startCountdown() {
        tv_send_captcha.setEnabled(false);
        tv_send_captcha.setClickable(false);
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                int time = 120;
                while(time>=0){
                    Message msg = new Message();
                    msg.arg1 = time;
                    msg.what = 1;
                    handler.sendMessage(msg);
                    time--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }
}
