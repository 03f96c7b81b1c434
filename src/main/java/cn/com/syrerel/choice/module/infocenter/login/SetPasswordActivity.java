/*
 * Two-step password-setting screen. In step one (ll_check), the phone number is validated and
 * checked through RegisterUtils, and an image captcha is shown. A correct captcha requests an SMS
 * code and starts a countdown on tv_getcaptcha. Next sends the phone number and code, stores the
 * reply's message as token, and swaps to step two (ll_set). Step two posts both password fields
 * with that token to RESET_PASSWORD; status 0 logs out, opens LoginActivity and finishes. The
 * countdown thread reaches the views only through handler messages, and onDestroy stops both.
 */
package cn.com.syrerel.choice.module.infocenter.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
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
 * 设置密码
 */

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_telephone;
    private EditText et_captcha;
    private TextView tv_getcaptcha;

    private EditText et_password;
    private EditText et_configpassword;

    private Button bt_next;
    private Button bt_commit;

    private TextView tv_normal_title;
    private ImageView iv_back;

    private LinearLayout ll_check;
    private LinearLayout ll_set;

    /**
     * Set only by goNext's success callback; commit puts it in the request body as it stands.
     */
    private String token;//检测验证码返回的token

    /**
     * Hidden until the phone check succeeds; its onCheck callback is what triggers the SMS
     * request.
     */
    private ImageCaptchaView mImageCaptchaView;

    /**
     * Holds the most recently started countdown so onDestroy can interrupt it.
     */
    private Thread countdownThread;

    @Override
    protected void getBundleData(Intent intent) {

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_setpassword);
    }

    @Override
    protected void findViewById() {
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

        // A blank phone number only greys tv_getcaptcha's colour and does not disable it;
        // validateData still blocks the tap.
        et_telephone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (et_telephone.getText() == null || et_telephone.getText().toString().trim().equals("")) {
                    tv_getcaptcha.setTextColor(getResources().getColor(R.color.color_cbcbcb));
                } else {
                    tv_getcaptcha.setTextColor(getResources().getColor(R.color.color_b0a377));
                }
                // bt_next is enabled only when both the phone and captcha fields are non-blank.
                invalidateEdit(et_telephone, et_captcha, bt_next);
            }
        });
        et_captcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                invalidateEdit(et_telephone, et_captcha, bt_next);
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // bt_commit tracks only whether both password fields are non-blank; their equality
                // is not checked on the client.
                invalidateEdit(et_password, et_configpassword, bt_commit);
            }
        });
        et_configpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                invalidateEdit(et_password, et_configpassword, bt_commit);
            }
        });
        mImageCaptchaView.setCaptchaListener(new ImageCaptchaView.CaptchaListener() {
            @Override
            public void onCheck(boolean right, String cookie) {
                // Only a correct image captcha requests the SMS code, using the trimmed phone
                // number.
                if (right) {
                    String phoneNubmer = et_telephone.getText().toString().trim();
                    getPhoneCaptcha(phoneNubmer);
                }
            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * Uses trimmed text, so whitespace counts as empty. For example, "  " in either field disables
     * the button.
     */
    private void invalidateEdit(EditText et1, EditText et2, Button btn) {
        if (et1.getText() == null || et1.getText().toString().trim().equals("") || et2.getText() == null || et2.getText().toString().trim().equals("")) {
            changeCommitBtnStatus(false, btn);
        } else {
            changeCommitBtnStatus(true, btn);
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
        tv_normal_title.setText("设置密码");
        // Step two starts hidden, so only the phone/captcha panel shows.
        ll_set.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_getcaptcha:
                // false skips the captcha-field check, because no code has been sent yet at this
                // point.
                if (validateData(false)) {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        //验证手机号是否是注册过
                        String mobile = et_telephone.getText().toString().trim();
                        // Only the success callback is overridden here, so the image captcha
                        // appears only after this check succeeds.
                        RegisterUtils.checkSetPwdIsCurrPhone(mobile, new RegisterUtils.RegisterListener() {
                            @Override
                            public void onSuccess(JSONObject success) {
                                super.onSuccess(success);
                                mImageCaptchaView.setVisibility(View.VISIBLE);
                                mImageCaptchaView.getCaptcha();
                            }
                        });
                    } else {
                        ToastUtils.showShort(mContext, "网络异常");
                    }
                }
                break;
            case R.id.bt_commit:
                validateAndCommit();
                break;
            case R.id.bt_next:
                goNext();
                break;
        }
    }

    /**
     * Sends the untrimmed field text without running validateData; the button's enabled state is
     * the only gate here.
     */
    private void goNext() {
        String mobile = et_telephone.getText().toString();
        String code = et_captcha.getText().toString();
        RegisterUtils.getPhoneCaptcha(mobile, true, true, code, false, new RegisterUtils.RegisterListener() {
            @Override
            public void onSuccess(JSONObject success) {
                // A null mContext skips the UI updates when the reply arrives.
                if (mContext != null) {
                    // The reply's message field is kept as the token that commit later sends with
                    // the new password.
                    token = success.optString("message");
                    ll_check.setVisibility(View.GONE);
                    ll_set.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int code, String content) {
                if (mContext != null) {
                    ToastUtils.show(SetPasswordActivity.this, content, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Builds a POST body with noCaptcha set to "1", both password strings, and the token from step
     * one, then sends it with FORCE_NETWORK.
     */
    private void commit() {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("noCaptcha", "1");
        bodyMap.put("password", et_password.getText().toString());
        bodyMap.put("passwordConfirm", et_configpassword.getText().toString());
        bodyMap.put("token", token);
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse pcResponse) {
                if (mContext != null && pcResponse != null) {
                    try {
                        if (!TextUtils.isEmpty(pcResponse.getResponse())) {
                            JSONObject jsonObject = new JSONObject(pcResponse.getResponse());
                            // Status 0 is the only success; any other status shows the server's
                            // desc text. An empty body shows nothing; unparsable JSON shows an error toast.
                            if (jsonObject.optInt("status") == 0) {
                                ToastUtils.show(SetPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT);
                                /**
                                 * 修改密码成功，必须重新登录
                                 */
                                AccountUtils.loginOut();
                                // After loginOut, the account from getLoginAccount is marked as
                                // having a password before the login screen opens with
                                // isFromModify set.
                                Account account = AccountUtils.getLoginAccount();
                                account.setHasSetPassword(true);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isFromModify", true);
                                IntentUtils.startActivity(SetPasswordActivity.this, LoginActivity.class, bundle);
                                // RESULT_OK tells the starting activity the password was set, and
                                // finish removes this screen behind the new LoginActivity.
                                SetPasswordActivity.this.setResult(Activity.RESULT_OK);
                                SetPasswordActivity.this.finish();
                            } else {
                                ToastUtils.show(SetPasswordActivity.this, jsonObject.optString("desc"), Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.show(SetPasswordActivity.this, "服务器返回异常", Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onException(Exception e) {
                if (mContext != null) {
                    ToastUtils.show(SetPasswordActivity.this, "网络异常", Toast.LENGTH_SHORT);
                }
            }
        };
        // onException shows a network error toast to the user.
        HttpManager.getInstance().asyncRequest(Urls.RESET_PASSWORD, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", null, bodyMap);
    }

    /**
     * Validates the phone and captcha fields again; the password strings are sent unchanged for
     * the server to judge.
     */
    private void validateAndCommit() {
        if (validateData(true)) {
            commit();
        }
    }

    private boolean validateData(boolean isValCaptArea) {
        // The number must be 11 digits: a 1, then 3 to 8, then nine digits. "13812345678" matches,
        // while "12812345678" and the ten-digit "1381234567" fail. matches() tests the whole
        // untrimmed text.
        String regExp = "^[1][3-8]\\d{9}";
        // toString() on the text is never null, so in practice this is the empty-string test.
        if (et_telephone.getText().toString() == null || et_telephone.getText().toString().equals("")) {
            ToastUtils.show(this, "请输入手机号", Toast.LENGTH_SHORT);
            return false;
        } else {
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(et_telephone.getText().toString());
            if (!m.matches()) {
                ToastUtils.show(this, "手机号码错误", Toast.LENGTH_SHORT);
                return false;
            }
        }
        // The captcha field is checked only when isValCaptArea is true, as on commit.
        if (isValCaptArea && TextUtils.isEmpty(et_captcha.getText())) {
            ToastUtils.show(this, "请输入验证码", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Disabled at once so repeated taps cannot send a second request. The text is enabled again by
     * resetUiStatus on failure or by the countdown reaching 0.
     */
    private void getPhoneCaptcha(String phoneNumber) {
        tv_getcaptcha.setEnabled(false);
        SMSCaptchaUtils.acquireCaptcha(phoneNumber, new SMSCaptchaUtils.SMSCaptchaCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                if (mContext != null) {
                    ToastUtils.showLong(mContext, "验证码已下发，请注意查收短信");
                    tv_getcaptcha.setEnabled(false);
                    tv_getcaptcha.setClickable(false);
                    startCountdown(tv_getcaptcha);
                }
            }

            @Override
            public void onFailure() {
                resetUiStatus();
            }
        });
    }

    /**
     * Restores tv_getcaptcha and the phone field's focusability so the user can retry after a
     * failed SMS request.
     */
    private void resetUiStatus() {
        tv_getcaptcha.setClickable(true);
        tv_getcaptcha.setEnabled(true);
        et_telephone.setFocusable(true);
        et_telephone.setFocusableInTouchMode(true);
    }

    /**
     * Posts 121 ticks, 120 down to 0, one second apart, so the wait is about two minutes. An
     * interrupt during sleep ends the loop early.
     */
    private void startCountdown(final TextView tv) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                int i = 120;
                while (i >= 0) {
                    // A new Message for each tick carries the seconds left in arg1, with what = 1
                    // as the countdown tag.
                    Message msg = new Message();
                    msg.arg1 = i;
                    msg.what = 1;
                    handler.sendMessage(msg);
                    i--;
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };
        thread.start();
        countdownThread = thread;
    }

    @Override
    protected void onDestroy() {
        // Interrupting wakes the thread from sleep so it returns, and clearing the handler drops
        // ticks already queued so none reach the views after destroy.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created when the activity is constructed, so handleMessage runs on that thread and can touch
     * the views. arg1 = 5 shows "5s". arg1 = 0 shows "0s", then re-enables input and resets the
     * label to the send text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                tv_getcaptcha.setText(msg.arg1 + "s");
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
