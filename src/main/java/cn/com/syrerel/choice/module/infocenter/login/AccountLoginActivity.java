/*
 * Account login screen: the login button sends the name and password through AccountUtils.login,
 * and the shared loginResult callback either closes the screen with RESULT_OK or passes an error
 * code to handleErr. For some error codes handleErr opens a captcha dialog, whose picture comes
 * from getCaptchaPic through the handler. The cookie from that response is kept in a field so the
 * dialog's submit button can call reLogin with the captcha text and the same cookie. The isLoging
 * flag stops repeat submits while a first attempt is pending, and most UI work after a network
 * reply goes through the handler.
 */
package cn.com.syrerel.choice.module.infocenter.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.common.LoginProgressDialog;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.module.infocenter.LoginMessageEvent;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;

import com.imofan.android.basic.Mofang;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 帐号登录
 *
 */
public class AccountLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtName;       //用户名
    private EditText edtPassWord;       //密码
    private TextView tv_forget_password;     //忘记密码
    private TextView tv_use_rule;        //用户协议
    /**
     * Static, so it lives as long as the process rather than this activity: the "enter captcha"
     * toast for error code 4 appears at most once per process, while the dialog itself still
     * appears every time.
     */
    private static boolean isHintErrorDialog = true;
    private TextView tv_normal_title;     //标题
    private ImageView iv_back;   //返回键
    private Button btnLogin;      //登录按钮
    private AlertDialog captchaDialog;       //验证码弹窗
    private View dialogView;       //验证码view
    private TextView txt_captcha;
    private TextView txt_next;
    private ImageView img_captcha;
    /**
     * Only the name=value part of the first Set-Cookie header from the last captcha fetch; reLogin
     * sends it back so the server can match the typed captcha to that image.
     */
    private String cookie;      //cookie
    /**
     * Built once in init and used both by the first login from the button and by every captcha
     * retry in reLogin.
     */
    private LoginResult loginResult;//登录结果回调
    /**
     * Set to true before the first login request and again on success, and set back to false by
     * both failure callbacks; while true, further login button taps return early.
     */
    private boolean isLoging = false;//是否正在登录
    private LoginProgressDialog progressDialog = null;//登录中dialog


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_account_login);
    }

    @Override
    protected void findViewById() {
        tv_normal_title = (TextView) findViewById(R.id.tv_normal_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btnLogin = (Button) findViewById(R.id.btn_login);
        edtName = (EditText) findViewById(R.id.edt_name);
        edtPassWord = (EditText) findViewById(R.id.edt_password);
        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        tv_use_rule = (TextView)findViewById(R.id.tv_use_rule);
    }

    @Override
    protected void setListener() {
        btnLogin.setOnClickListener(this);
        edtName.setOnClickListener(this);
        edtPassWord.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        tv_use_rule.setOnClickListener(this);
        // 输入框监听
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers run this check after each edit, so the button state always
                // reflects the current contents of the two fields.
                invalidateEdit();
            }
        });
        edtPassWord.addTextChangedListener(new TextWatcher() {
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
    }

    // 验证并监听编辑框状态
    private void invalidateEdit() {
        // Whitespace-only input counts as empty here, so a name or password made only of spaces
        // keeps the button disabled.
        if (edtPassWord.getText() != null && !edtPassWord.getText().toString().trim().equals("")
                && edtName.getText() != null && !edtName.getText().toString().trim().equals("")) {
            changeCommitBtnStatus(true);
        } else {
            changeCommitBtnStatus(false);
        }
    }

    // 改变提交状态
    private void changeCommitBtnStatus(boolean isEnable) {
        if (isEnable) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    // 获取验证码
    private void getCaptchaPic() {
        // The callback only builds a Bitmap and hands it to the handler; failures are ignored, so
        // the dialog keeps its previous picture.
        HttpManager.RequestCallBack callBack = new HttpManager.RequestCallBack() {
            @Override
            public void onReceiveFailure(Exception e) {

            }

            @Override
            public void onReceiveResponse(HttpManager.PCResponse response) {
                // Quits early if the activity context is gone or the response has no headers or
                // body, so nothing touches the dialog views then.
                if (mContext == null || response.getHeaders() == null
                        || response.getInputStream() == null) {
                    return;
                }
                Map<String, List<String>> headerMap = response.getHeaders();
                // 获取cookie
                if (headerMap.containsKey("Set-Cookie")
                        || headerMap.containsKey("set-cookie")) {
                    List<String> cookieValues = null;
                    // Both header spellings are checked because the map's key lookup is
                    // case-sensitive.
                    if (headerMap.get("Set-Cookie") != null) {
                        cookieValues = headerMap.get("Set-Cookie");
                    } else {
                        cookieValues = headerMap.get("set-cookie");
                    }
                    if (cookieValues != null && cookieValues.size() > 0) {
                        String cookieStr = cookieValues.get(0);
                        if (!TextUtils.isEmpty(cookieStr)) {
                            // Keeps the text before the first semicolon, so "sid=abc; Path=/"
                            // becomes "sid=abc"; attributes such as Path are not sent back.
                            cookie = cookieStr.split(";")[0].trim();
                        }
                    }
                }
               // Decoding happens in the callback; only the finished Bitmap goes through the
               // handler, so the ImageView is changed only inside handleMessage.
               Bitmap captchBitmap = BitmapFactory.decodeStream(response.getInputStream());
                Message msg = handler.obtainMessage();
                msg.obj = captchBitmap;
                handler.sendMessage(msg);
            }
        };
        HttpManager.getInstance().asyncRequestForInputStream(
                Urls.GET_CAPTCHA + "?req_enc=utf-8&resp_enc=utf-8", callBack,
                HttpManager.RequestMode.POST, "", null, null);
    }

    /**
     * Reads img_captcha when the message is handled, not when it was sent, so a picture always
     * lands in the currently built dialog even if initCaptchaDialog replaced the views meanwhile.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                img_captcha.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };

    @Override
    protected void init() {
        progressDialog = new LoginProgressDialog(this);
        tv_normal_title.setText("登录");
        // Success and failure callbacks may arrive off the UI thread, so every view change inside
        // them is posted to the handler.
        loginResult = new LoginResult() {
            @Override
            public void handleSuccess(Account accunt) {
                // On success the task list is refreshed, statistics events are sent, RESULT_OK is
                // set and a LoginMessageEvent is posted before the screen closes.
                UploadTaskUtils.getAllTasks(AccountLoginActivity.this, false);
                isLoging = true;
                Mofang.onExtEvent(AccountLoginActivity.this, 5191, "event", "", 0, null, "", "");
                Mofang.onExtEvent(AccountLoginActivity.this, 5202, "event", "", 0, null, "", "");
                setResult(RESULT_OK, getIntent());
                EventBus.getDefault().post(new LoginMessageEvent());
                if (mContext != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancle();
                            // Setting the dialog's private mShowing flag to true before dismiss
                            // lets the dismiss go through even after the submit button had cleared
                            // it to keep the dialog open; any reflection error is swallowed and
                            // the activity still finishes.
                            if (captchaDialog != null) {
                                try {
                                    Field field = captchaDialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(captchaDialog, true);
                                    captchaDialog.dismiss();
                                } catch (Exception e) {
                                }
                            }
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Unlike handleFailure, this path skips handleErr when mContext is null.
                super.onFailure(errorCode, errorMessage);
                isLoging = false;
                if (mContext != null) {
                    handleErr(errorCode, errorMessage);
                }
            }

            @Override
            public void handleFailure() {
                isLoging = false;
                // -1 is the code handleErr maps to the generic "login failed" toast.
                handleErr(-1, "");
            }
        };
        // Builds the dialog up front so captchaDialog is never null when a later error handler
        // reaches it.
        initCaptchaDialog();

    }

    private void initCaptchaDialog() {

        // Each call inflates a new view and rebinds txt_captcha, txt_next and img_captcha, so
        // older dialog views are no longer referenced by these fields.
        dialogView = LayoutInflater.from(AccountLoginActivity.this).inflate(R.layout.dialog_accoutlogin_captch, null);
        txt_captcha = (TextView) dialogView.findViewById(R.id.txt_captcha);
        txt_next = (TextView) dialogView.findViewById(R.id.txt_next);
        img_captcha = (ImageView) dialogView.findViewById(R.id.img_captcha);
        // txt_next is handled in onClick and only fetches a new captcha picture.
        txt_next.setOnClickListener(this);
        // Not cancelable, so only the two buttons close it.
        captchaDialog = new AlertDialog.Builder(AccountLoginActivity.this)
                .setView(dialogView)
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel sets mShowing back to true, so the button's automatic
                                // dismissal closes the dialog even if an earlier submit had set it
                                // to false.
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                }
                            }
                        })
                        .setCancelable(false)
                .setPositiveButton("提交",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Submit sets mShowing to false first, so the dismiss call and the
                                // button's own automatic dismissal leave the dialog on screen
                                // while reLogin runs; success or a later error closes it by
                                // setting the flag back to true.
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, false);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                }
                                reLogin();
                            }
                        }).create();

    }

    // 重新登录
    private void reLogin() {
        // An empty captcha only shows a toast; no request is sent and the dialog stays open.
        if (android.text.TextUtils.isEmpty(txt_captcha.getText().toString())) {
            ToastUtils.show(AccountLoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT);
        } else {
            // Unlike the first attempt, this call trims name and password and sends the captcha
            // text and stored cookie; it does not change isLoging or show the progress dialog.
            AccountUtils.login(edtName.getText().toString().trim(), edtPassWord.getText().toString().trim(), txt_captcha.getText().toString(), cookie, loginResult);
        }
    }

    /**
     * 错误处理
     *
     * @param errorCode
     * @param errorMessage
     */
    private void handleErr(int errorCode, String errorMessage) {
        // Copied into final locals so the posted Runnable can read them; all of the branching
        // below runs on the handler's thread.
        final int errorCode1 = errorCode;
        final String message = errorMessage;
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancle();
                // Code 4 starts the captcha flow: the picture request goes out first, then a new
                // dialog is built and shown. The picture still lands in the new dialog because the
                // handler cannot process the reply until this Runnable finishes, and by then
                // img_captcha points at the new view.
                if (errorCode1 == 4) {
                    if (isHintErrorDialog) {
                        isHintErrorDialog = false;
                        ToastUtils.show(AccountLoginActivity.this, "失败超过3次，请输入验证码", Toast.LENGTH_SHORT);
                    }
                    getCaptchaPic();
                    initCaptchaDialog();
                    captchaDialog.show();
                    // Buttons exist only after show(), so the color is set here; the null checks
                    // cover a dialog without those buttons.
                    if (captchaDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                        captchaDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_ED3345));
                    }
                    if (captchaDialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                        captchaDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_ED3345));
                    }
                } else if (errorCode1 == 7) {//验证码错误
                    // Codes 7 and 6 leave the dialog open and fetch a new picture, so the user can
                    // retry with a fresh captcha.
                    getCaptchaPic();
                    ToastUtils.show(AccountLoginActivity.this, "验证码错误", Toast.LENGTH_SHORT);
                } else if (errorCode1 == 6) {//验证码失效
                    getCaptchaPic();
                    ToastUtils.show(AccountLoginActivity.this, "验证码失效", Toast.LENGTH_SHORT);
                } else if (errorCode1 == -1) {
                    ToastUtils.show(AccountLoginActivity.this, "登录失败", Toast.LENGTH_SHORT);
                } else if (errorCode1 == 3) {
                    // Code 3 shows the server's message and closes the captcha dialog; any other
                    // code below does the same, with a null check on the dialog.
                    ToastUtils.show(AccountLoginActivity.this, message, Toast.LENGTH_SHORT);
                    try {
                        Field field = captchaDialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(captchaDialog, true);
                        captchaDialog.dismiss();
                    } catch (Exception e) {
                    }
                } else {
                    if (captchaDialog != null) {
                        try {
                            Field field = captchaDialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(captchaDialog, true);
                            captchaDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }

                    ToastUtils.show(AccountLoginActivity.this, message, Toast.LENGTH_SHORT);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void getBundleData(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_use_rule:
                IntentUtils.startActivity(AccountLoginActivity.this,
                        UserRuleActivity.class, null);
                break;
            case R.id.btn_login:
                //点击帐号登录注册统计
                CountUtils.incCounterAsyn(2464, "", Count.DEVIEC_ID);
                // Both statistics calls run on every tap, even when a login is already in
                // progress.
                Mofang.onExtEvent(this, 5196, "event", "", 0, null, "", "");
                if (isLoging) {
                    return;
                }
                // validate repeats the emptiness checks with toasts but, unlike invalidateEdit,
                // does not trim, so spaces alone pass here.
                if (validate()) {// 验证表单
                    // 隐藏弹出键盘
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // getCurrentFocus can return null when no view has focus.
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The progress dialog is closed only inside handleErr or the success Runnable,
                    // so every failure callback must reach handleErr for it to go away.
                    progressDialog.show();
                    // This first attempt sends the untrimmed field text and no captcha or cookie.
                    isLoging = true;
                    //接口登录
                    AccountUtils.login(edtName.getText().toString(), edtPassWord.getText().toString(), null, null, loginResult);
                }
                break;
            case R.id.tv_forget_password:
                IntentUtils.startActivity(AccountLoginActivity.this, ForgetPasswordActivity.class);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.txt_next:
                // Refreshes only the picture; the stored cookie is replaced when the new response
                // carries one.
                getCaptchaPic();
                break;
            default:
                break;
        }
    }

    /**
     * 验证表单
     *
     * @return true | false
     */
    private boolean validate() {
        // Stays false unless both fields are non-empty; each failed check shows its own toast, and
        // the name is checked first.
        boolean isValidate = false;
        if (android.text.TextUtils.isEmpty(edtName.getText().toString())) {
            ToastUtils.show(AccountLoginActivity.this, "请输入帐号", Toast.LENGTH_SHORT);
        } else if (android.text.TextUtils.isEmpty(edtPassWord.getText().toString())) {
            ToastUtils.show(AccountLoginActivity.this, "请输入密码", Toast.LENGTH_SHORT);
        } else {
            isValidate = true;
        }

        return isValidate;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page statistics event on every resume, including a return from the rule or
        // forgot-password screens.
        Mofang.onExtEvent(mContext,4101,"page","",0,null,"","");
    }
}
