/*
 * Drives a two-step password reset on one screen: the first step checks the phone number and SMS
 * code, the second sets the new password. Tapping the send-code text checks the number locally,
 * asks RegisterUtils whether the phone is usable, then shows an image captcha; once that passes,
 * an SMS code is requested and a 120-second countdown starts on a background thread. The next
 * button submits phone and code, keeps the returned token and swaps the visible layout. The commit
 * button posts both passwords with that token to the reset URL. The countdown thread and the
 * handler share the send-code view, and onDestroy stops both.
 */
package cn.com.syrerel.choice.module.infocenter.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.NetworkUtils;
import cn.com.syrerel.choice.utils.RegisterUtils;
import cn.com.syrerel.choice.utils.SMSCaptchaUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.ImageCaptchaView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_telephone, et_captcha;
    private TextView tv_getcaptcha, tv_normal_title;
    private EditText et_password, et_configpassword;
    private Button bt_commit;
    private ImageView iv_back;
    /**
     * ll_check holds the phone and code step and ll_set the new-password step; only one is shown
     * at a time.
     */
    private LinearLayout ll_check, ll_set;
    private ImageCaptchaView mImageCaptchaView;
    private Button bt_next;
    /**
     * Filled from the "message" field of a successful goNext response and sent by commit(), so it
     * is null until the code step has passed.
     */
    private String token;

    /**
     * Kept so onDestroy can interrupt the countdown.
     */
    private Thread countdownThread;

    @Override
    protected void getBundleData(Intent bundle) {

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_forgetpassword);
    }

    @Override
    protected void findViewById() {
        // setListener and init dereference these fields, so this lookup must have run before
        // either of them.
        et_telephone = (EditText) findViewById(R.id.et_telephone);
        et_captcha = (EditText) findViewById(R.id.et_captcha);
        tv_getcaptcha = (TextView) findViewById(R.id.tv_getcaptcha);
        et_password = (EditText) findViewById(R.id.et_password);
        et_configpassword = (EditText) findViewById(R.id.et_configpassword);
        tv_normal_title = (TextView) findViewById(R.id.tv_normal_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_next = (Button) findViewById(R.id.bt_next);
        bt_commit = (Button) findViewById(R.id.bt_commit);
        ll_check = (LinearLayout) findViewById(R.id.ll_check);
        ll_set = (LinearLayout) findViewById(R.id.ll_set);
        mImageCaptchaView = (ImageCaptchaView) findViewById(R.id.imgCaptchaView);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
        tv_getcaptcha.setOnClickListener(this);
        et_telephone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Tints the send-code text as a hint once the number field holds non-blank text;
                // the text stays clickable either way, because validateData guards the click.
                if (et_telephone.getText() != null && !et_telephone.getText().toString().trim().equals("")) {
                    tv_getcaptcha.setTextColor(getResources().getColor(R.color.color_b0a377));
                } else {
                    tv_getcaptcha.setTextColor(getResources().getColor(R.color.color_cbcbcb));
                }
                // Each watcher re-checks its field together with the partner field, so the button
                // follows edits made in either field.
                invalidateEdit(et_telephone, et_captcha, bt_next);
            }
        });
        et_captcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                invalidateEdit(et_telephone, et_captcha, bt_next);
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                invalidateEdit(et_password, et_configpassword, bt_commit);
            }
        });
        et_configpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                invalidateEdit(et_password, et_configpassword, bt_commit);
            }
        });
        // onCheck fires after the image captcha is answered; only a passed check goes on to send
        // the SMS, while a failure or onClose leaves the screen as it was.
        mImageCaptchaView.setCaptchaListener(new ImageCaptchaView.CaptchaListener() {
            @Override
            public void onCheck(boolean passed, String captchaStr) {
                if (passed) {
                    String phoneNumber = et_telephone.getText().toString().trim();
                    getPhoneCaptcha(phoneNumber);
                }
            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * Enables the button only when both fields hold text after trimming; for example "  " in
     * either field counts as empty and disables it.
     */
    private void invalidateEdit(EditText et1, EditText et2, Button btn) {
        if (et1.getText() != null && !et1.getText().toString().trim().equals("") && et2.getText() != null && !et2.getText().toString().trim().equals("")) {
            changeCommitBtnStatus(true, btn);
        } else {
            changeCommitBtnStatus(false, btn);
        }
    }

    private void changeCommitBtnStatus(boolean isEnable, Button btn) {
        if (isEnable) {
            btn.setEnabled(true);
        } else {
            btn.setEnabled(false);
        }
    }

    @Override
    protected void init() {
        // The screen opens on the code step; ll_set stays hidden until goNext succeeds.
        tv_normal_title.setText("忘记密码");
        ll_set.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                onBackPressed();
                break;
            case R.id.tv_getcaptcha://获取验证码
                // Passing false skips the captcha check here, because the user has not received a
                // code yet.
                if (validateData(false)) {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        RegisterUtils.checkPhoneUsable(et_telephone.getText().toString(), new RegisterUtils.RegisterListener() {
                            @Override
                            public void onSuccess(JSONObject success) {
                                super.onSuccess(success);
                                // The image captcha is shown only after the phone check succeeds;
                                // a failure just toasts the server's message.
                                mImageCaptchaView.setVisibility(View.VISIBLE);
                                mImageCaptchaView.getCaptcha();
                            }

                            @Override
                            public void onFailure(int code, String content) {
                                super.onFailure(code, content);
                                ToastUtils.showLong(mContext, content);
                            }
                        });
                    } else {
                        ToastUtils.showShort(mContext, "网络异常");
                    }
                }
                break;
            case R.id.bt_commit://提交密码
                validateAndCommit();
                break;
            case R.id.bt_next://校验验证码
                goNext();
                break;
            default:
                break;
        }
    }

    private void goNext() {
        // Sends the raw, untrimmed phone and code text without running validateData first, so the
        // server decides whether the code is right.
        RegisterUtils.getPhoneCaptcha(et_telephone.getText().toString(), true, true, et_captcha.getText().toString(), false, new RegisterUtils.RegisterListener() {
            @Override
            public void onSuccess(JSONObject success) {
                if (mContext != null) {
                    // The token needed by commit() arrives in the "message" field of the success
                    // JSON.
                    token = success.optString("message");
                    ll_check.setVisibility(View.GONE);
                    ll_set.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int code, String content) {
                if (mContext != null) {
                    ToastUtils.show(ForgetPasswordActivity.this, content, 0);
                }
            }
        });
    }

    private void commit() {
        // The phone and SMS code are not sent here; the token from goNext stands for them.
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("password", et_password.getText().toString());
        bodyMap.put("passwordConfirm", et_configpassword.getText().toString());
        bodyMap.put("noCaptcha", "1");
        bodyMap.put("token", token);

        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                if (null != mContext && null != response) {
                    try {
                        if (!TextUtils.isEmpty(response.getResponse())) {
                            JSONObject jsonObject = new JSONObject(response.getResponse());
                            // Status 0 counts as success: the account is logged out and the screen
                            // closes. Any other status shows the server's "desc" text. An empty body
                            // shows nothing; a non-JSON body shows an error toast.
                            if (jsonObject.optInt("status") == 0) {
                                ToastUtils.show(ForgetPasswordActivity.this, "修改成功", 0);
                                Handler handler=new Handler();
                                AccountUtils.loginOut();
                                finish();

                            } else {
                                ToastUtils.show(ForgetPasswordActivity.this, jsonObject.optString("desc"), 0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.show(ForgetPasswordActivity.this, "服务器返回异常", 0);
                    }
                }
            }

            @Override
            public void onException(Exception e) {
                if (null != mContext) {
                    ToastUtils.showShort(mContext, "网络异常");
                }
            }
        };
        // FORCE_NETWORK with POST sends the form body as a network request; replies come back
        // through the callback above.
        HttpManager.getInstance().asyncRequest(Urls.RESET_PASSWORD, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", null, bodyMap);
    }

    private void validateAndCommit() {
        // Re-checks the phone format and that a code was typed; those fields keep their text while
        // ll_check is hidden.
        if (validateData(true)) {
            commit();
        }
    }

    private boolean validateData(boolean validateCaptcha) {
        boolean flag = false;
        if (et_telephone.getText().toString() != null && !et_telephone.getText().toString().equals("")) {
            // Requires exactly 11 digits: a leading 1, then a digit from 3 to 8, then nine more.
            // For example "15012345678" matches, while "12012345678" fails on its second digit and
            // "1501234567 " fails on the trailing space, since the text is not trimmed.
            String regExp = "^[1][3-8]\\d{9}";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(et_telephone.getText().toString());
            if (!m.matches()) {
                ToastUtils.show(this, "手机号码错误", 0);
            } else if (validateCaptcha && TextUtils.isEmpty(et_captcha.getText())) {
                ToastUtils.show(this, "请输入验证码", 0);
            } else {
                flag = true;
            }
        } else {
            ToastUtils.show(this, "请输入手机号", 0);
        }
        return flag;
    }

    private void getPhoneCaptcha(String phoneNumber) {
        // Disabled before the request so it cannot be sent twice while it is in flight; onFailure
        // turns it back on through resetUI.
        tv_getcaptcha.setEnabled(false);
        //发送短信验证码
        SMSCaptchaUtils.acquireCaptcha(phoneNumber, new SMSCaptchaUtils.SMSCaptchaCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                if (mContext != null) {
                    ToastUtils.showLong(mContext, "验证码已下发，请注意查收短信");
                    // Stays disabled on success; only the handler re-enables it when the countdown
                    // reaches 0.
                    tv_getcaptcha.setEnabled(false);
                    tv_getcaptcha.setClickable(false);
                    startCountdown(tv_getcaptcha);
                }
            }

            @Override
            public void onFailure() {
                resetUI();
            }
        });
    }

    /**
     * reset captcha components
     */
    private void resetUI() {
        // Undoes the disabling from getPhoneCaptcha and restores focus on the number field.
        tv_getcaptcha.setClickable(true);
        tv_getcaptcha.setEnabled(true);
        et_telephone.setFocusable(true);
        et_telephone.setFocusableInTouchMode(true);
    }

    private void startCountdown(final TextView tv) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Counts down from 120 to 0 inclusive, which is 121 messages about one second
                // apart, so the label runs from "120s" down to "0s".
                int time = 120;
                while (time >= 0) {
                    Message msg = new Message();
                    msg.arg1 = time;
                    msg.what = 1;
                    // The view is updated through the handler rather than from this thread,
                    // because the handler handles each message on the thread whose Looper it was
                    // bound to when the activity was built.
                    handler.sendMessage(msg);

                    time--;
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt, as sent from onDestroy, ends the loop early so no more
                        // messages are posted.
                        return;
                    }
                }
            }
        };

        thread.start();
        // Holds only the latest thread; onDestroy interrupts just this one.
        countdownThread = thread;
    }

    @Override
    protected void onDestroy() {
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        // Drops any tick already queued, so no message reaches the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created when the activity is constructed, so the no-argument Handler binds to that thread's
     * Looper, and that is where handleMessage touches the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                tv_getcaptcha.setText(msg.arg1 + "s");
                // At 0 the "0s" label is replaced at once by the send-code text, and the controls
                // disabled for the countdown are turned back on.
                if (msg.arg1 == 0) {
                    tv_getcaptcha.setEnabled(true);
                    tv_getcaptcha.setClickable(true);
                    et_telephone.setFocusable(true);
                    et_telephone.setFocusableInTouchMode(true);
                    tv_getcaptcha.setText("发送验证码");
                }
            }
        }
    };
}
