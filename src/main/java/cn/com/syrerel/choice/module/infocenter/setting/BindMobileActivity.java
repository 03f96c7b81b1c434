/*
 * Binds a mobile number to the current account in several steps. Typing an 11-character number
 * enables the send-code link. Tapping it validates the number and checks online whether it is
 * already bound; the screen then either shows the image captcha directly or first offers dialogs
 * to rebind the number or to log in with it. A passed image captcha supplies a cookie for the SMS
 * code request, after which a background thread counts 120 seconds down through the handler.
 * Submitting sends the number and code to the rebind call or the normal bind call, chosen by
 * overBind, and every way out returns RESULT_OK with the launching intent.
 */
package cn.com.syrerel.choice.module.infocenter.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.NetworkUtils;
import cn.com.syrerel.choice.utils.RegisterUtils;
import cn.com.syrerel.choice.utils.SMSCaptchaUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.CustomDialog;
import cn.com.syrerel.choice.widget.ImageCaptchaView;

import com.imofan.android.basic.Mofang;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 绑定手机号界面
 */
public class BindMobileActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tv_normal_title;
    private ImageView iv_back;
    private TextView tv_getcaptcha;
    private Button bt_commit;
    private EditText et_phone;
    private EditText et_captcha;
    private String title;
    private String userName;
    private TextView tv_bind;
    private ImageCaptchaView mImageCaptchaView;
    /**
     * Set from the bound-check result and read by commit to pick mobileOverBind or bindPhoneNum;
     * it keeps its last value if the number is edited afterwards.
     */
    private boolean overBind = false;//手机号码是否是已注册   之前绑定过的   可以重新绑定
    /**
     * Kept so onDestroy can interrupt a countdown that is still running.
     */
    private Thread countdownThread;
    private String cookie;

    /**
     * Created with the activity, so its messages run on that thread; the countdown thread posts
     * ticks here instead of touching views. A message with what 1 is a tick, and arg1 is the
     * seconds left.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                tv_getcaptcha.setText(msg.arg1 + "s");
                // The last tick (arg1 0) replaces the 0s text with the send label and makes both
                // the link and the phone field usable again.
                if (msg.arg1 == 0) {
                    tv_getcaptcha.setEnabled(true);
                    tv_getcaptcha.setClickable(true);
                    et_phone.setFocusable(true);
                    et_phone.setFocusableInTouchMode(true);
                    tv_getcaptcha.setText("发送验证码");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getBundleData(Intent bundle) {
        if (bundle != null) {
            userName = bundle.getStringExtra("userName");
            title = bundle.getStringExtra("title");
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_bind_mobile);

    }

    @Override
    protected void findViewById() {

        tv_normal_title = (TextView) findViewById(R.id.tv_normal_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        /*手机号*/
        et_phone = (EditText) findViewById(R.id.et_phone);
        // Moves the cursor to the end of any text the layout already puts in the field.
        et_phone.setSelection(et_phone.getText().toString().length());
        /*验证码*/
        et_captcha = (EditText) findViewById(R.id.et_captcha);
        /*发送验证码文字*/
        tv_getcaptcha = (TextView) findViewById(R.id.tv_getcaptcha);
        // Stays disabled until the phone watcher sees exactly 11 characters.
        tv_getcaptcha.setEnabled(false);
        /*提交*/
        bt_commit = (Button) findViewById(R.id.bt_commit);
        tv_bind = (TextView) findViewById(R.id.tv_bind);
        mImageCaptchaView = (ImageCaptchaView) findViewById(R.id.imgCaptchaView);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        tv_getcaptcha.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
        /*对手机号码编辑框进行监听*/
        et_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the trimmed length is tested here; the number's format is checked by
                // validateData when the link is tapped. Example: 10 digits leave the link grey and
                // disabled, 11 switch its colour and enable it.
                String mobile = editable.toString().trim();
                String captch = et_captcha.getText().toString();
                /*手机号码为11位时才可获取验证码*/
                if (!StringUtils.isEmpty(mobile) && mobile.length() == 11) {
                    tv_getcaptcha.setTextColor(getResources().getColor(R.color.color_b0a377));
                    tv_getcaptcha.setEnabled(true);
                } else {
                    tv_getcaptcha.setTextColor(getResources().getColor(R.color.color_cbcbcb));
                    tv_getcaptcha.setEnabled(false);
                }

                // Both watchers repeat the submit rule (an 11-character phone and a 6-character
                // code), so the button follows whichever field changes. Here the code is read
                // untrimmed, while the captcha watcher trims it.
                if (!StringUtils.isEmpty(mobile) && mobile.length() == 11
                        && !StringUtils.isEmpty(captch) && captch.length() == 6) {
                    bt_commit.setEnabled(true);
                } else {
                    bt_commit.setEnabled(false);
                }

            }
        });

        /*对验证码编辑框进行监听*/
        et_captcha.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String captch = editable.toString().trim();
                String mobile = et_phone.getText().toString().trim();
                if (!StringUtils.isEmpty(captch) && captch.length() == 6
                        && !StringUtils.isEmpty(mobile) && mobile.length() == 11) {
                    bt_commit.setEnabled(true);
                } else {
                    bt_commit.setEnabled(false);
                }
            }
        });

        mImageCaptchaView.setCaptchaListener(new ImageCaptchaView.CaptchaListener() {
            @Override
            public void onCheck(boolean sucess, String mCookie) {
                if (sucess) {
                    String mobile = et_phone.getText().toString().trim();
                    // The cookie from the passed image captcha goes with the SMS request; a failed
                    // check does nothing, and closing the view is ignored.
                    getPhoneCaptcha(mobile, mCookie);
                }
            }

            @Override
            public void onClose() {

            }
        });

    }


    @Override
    protected void init() {
        // A missing or empty title extra falls back to the default heading.
        if (!StringUtils.isEmpty(title)) {
            tv_normal_title.setText(title);
        } else {
            tv_normal_title.setText("绑定手机号");
        }


        // The label comes from the userName extra, then from AccountUtils.getUserName(), then from
        // the login account's nickname, and is left empty when there is no login account.
        if (StringUtils.isEmpty(userName)) {
            if (!StringUtils.isEmpty(AccountUtils.getUserName())) {
                tv_bind.setText("绑定帐号：" + AccountUtils.getUserName());
            } else {
                tv_bind.setText("绑定账号：" + (AccountUtils.getLoginAccount() == null
                        ? "" : AccountUtils.getLoginAccount().getNickname()));
            }
        } else {
            tv_bind.setText("绑定帐号：" + userName);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_getcaptcha:
                // validateData(false) checks only the phone number, not the code field.
                if (validateData(false)) {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {

                        final String mobile = et_phone.getText().toString().trim();
                        // The dialog path or the captcha path follows only inside onSuccess;
                        // nothing else is handled here.
                        RegisterUtils.checkPhoneBinded(mobile, new RegisterUtils.RegisterListener() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                super.onSuccess(jsonObject);
                                // Example: status 43 together with overBind 0 sets the flag and
                                // opens the rebind prompt; any other pair clears it and goes
                                // straight to the image captcha.
                                overBind = jsonObject.optInt("status") == 43 && jsonObject.optInt("overBind") == 0;
                                if (overBind) {
                                    showDialog();
                                } else {
                                    showCaptcha();
                                }
                            }
                        });

                    } else {
                        ToastUtils.showShort(mContext, "网络异常");
                    }

                }
                break;
            case R.id.bt_commit:
                // The usage counters fire on every tap, before validation and whether or not it
                // passes.
                CountUtils.incCounterAsyn(2458, "", Count.DEVIEC_ID);
                Mofang.onExtEvent(this, 5179, "event", "", 0, null,
                        "", "");
                validateAndCommit();
                break;

            default:
                break;
        }

    }

    /**
     * 显示手机号绑定过提示弹窗
     */
    private void showDialog() {
        // Prompt with three choices: rebind anyway through a confirm dialog, log in with this
        // number, or close.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_phone_bind_layout, null);
        final Button mBtnBind;
        TextView mTvPhoneLogin;
        ImageView mIvClose;
        mBtnBind = (Button) contentView.findViewById(R.id.btn_bind);
        mTvPhoneLogin = (TextView) contentView.findViewById(R.id.tv_phone_login);
        mIvClose = (ImageView) contentView.findViewById(R.id.iv_close);
        final CustomDialog.Builder builder = new CustomDialog.Builder(mContext).setContentView(contentView);
        // A one-element array lets the inner listeners write the flag. It tells the dismiss
        // listener that the user went on to the confirm dialog, so focus and keyboard are not put
        // back on the phone field.
        final boolean[] isShowConfirmDialog = {false};
        mBtnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.getDialog().dismiss();
                isShowConfirmDialog[0] = true;
                showConfirDialog();
            }
        });

        mTvPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current account is logged out first. LoginActivity then gets the number and
                // a flag, and this screen finishes, which also sets RESULT_OK through the finish
                // override.
                AccountUtils.loginOut();
                Intent mIntent = new Intent(mContext, LoginActivity.class);
                mIntent.putExtra("isFromMobileBind", true);
                mIntent.putExtra("mobile", et_phone.getText().toString().trim());
                startActivityForResult(mIntent, 0);
                finish();
            }
        });
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.getDialog().dismiss();
            }
        });
        builder.show();
        //弹窗弹出后清除输入框焦点，避免键盘顶上来
        clearEtFocus(et_phone);
        builder.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isShowConfirmDialog[0]) {
                    reqeustEtFocus(et_phone);
                }
            }
        });
    }

    /**
     * 显示确认绑定弹窗
     */
    private void showConfirDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_phone_bind_confirm_layout, null);
        final Button mBtnBind;
        ImageView mIvClose;
        mBtnBind = (Button) contentView.findViewById(R.id.btn_bind);
        mIvClose = (ImageView) contentView.findViewById(R.id.iv_close);
        final CustomDialog.Builder builder = new CustomDialog.Builder(mContext).setContentView(contentView);
        // Same pattern as in showDialog: set when the user goes on to the captcha, so closing the
        // dialog does not reopen the keyboard on the phone field.
        final boolean[] isShowSoftInput = {false};
        mBtnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.getDialog().dismiss();
                isShowSoftInput[0] = true;
                showCaptcha();
            }
        });

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.getDialog().dismiss();
            }
        });
        builder.show();
        builder.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isShowSoftInput[0]) {
                    reqeustEtFocus(et_phone);
                }
            }
        });
    }

    private void showCaptcha() {
        // The view is shown and asked for a new image; the listener set in setListener carries on
        // to the SMS request once the image captcha is passed.
        mImageCaptchaView.setVisibility(View.VISIBLE);
        mImageCaptchaView.getCaptcha();
    }

    private void validateAndCommit() {
        if (validateData(true)) {
            commit();
        }
    }

    /**
     * 清除在EditText的焦点
     *
     * @param et
     */
    private void clearEtFocus(EditText et) {
        // Turning off focusability, not just clearing focus, keeps the field from taking focus
        // back while a dialog is up; reqeustEtFocus undoes all three steps.
        et.setFocusable(false);
        et.setFocusableInTouchMode(false);
        et.clearFocus();
    }

    /**
     * 请求获取EditText焦点
     *
     * @param et
     */
    private void reqeustEtFocus(EditText et) {
        // Select-all is on only around requestFocus, so the current number is selected once when
        // focus returns; the soft keyboard is then opened.
        et.setSelectAllOnFocus(true);
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        et.setSelectAllOnFocus(false); //失去焦点后能继续选择内容
        SoftInputUtils.openSoftInput(mActivity);
    }


    /**
     * 验证获取验证码、确认绑定前校验参数
     *
     * @param isValCaptArea 是否验证验证码框
     * @return 是否有效
     */
    private boolean validateData(boolean isValCaptArea) {
        // The pattern is 1, then one digit from 3 to 8, then nine digits: 13812345678
        // passes, 12812345678 fails. Only the first failing check shows a toast. The captcha is
        // checked, for emptiness only, when isValCaptArea is true.
        boolean result = false;
        String mobile = et_phone.getText().toString().trim();
        if (!StringUtils.isEmpty(mobile)) {
            String regExp = "^[1][3-8]\\d{9}";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(mobile);
            if (!m.matches()) {
                ToastUtils.show(this, "手机号码错误", Toast.LENGTH_SHORT);
            } else {
                if (isValCaptArea && TextUtils.isEmpty(et_captcha.getText())) {
                    ToastUtils.show(this, "请输入验证码", Toast.LENGTH_SHORT);
                } else {
                    result = true;
                }

            }
        } else {
            ToastUtils.show(this, "请输入手机号", Toast.LENGTH_SHORT);
        }
        return result;
    }


    /**
     * 获取手机绑定验证码
     */
    private void getPhoneCaptcha(String phoneNumber, String cookie) {

        // Disabled before the request so a second tap cannot send another one. onFailure
        // re-enables it through resetUiStatus; onSuccess keeps it disabled for the countdown.
        tv_getcaptcha.setEnabled(false);
        SMSCaptchaUtils.acquirePhoneBindCaptcha(phoneNumber, cookie, new SMSCaptchaUtils.SMSCaptchaCallback() {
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
                //失败了，去掉禁用状态
                resetUiStatus();
            }
        });

    }

    /**
     * 恢复UI可用到时的状态
     */
    private void resetUiStatus() {

        // Matches what the final countdown tick restores, except that the link text is left
        // unchanged.
        tv_getcaptcha.setClickable(true);
        tv_getcaptcha.setEnabled(true);
        //恢复成不输入手机号前的状态
        et_phone.setFocusable(true);
        et_phone.setFocusableInTouchMode(true);

    }

    private void startCountdown(final TextView tv) {

        countdownThread = new Thread() {

            @Override
            public void run() {
                super.run();
                // Counts from 120 down to 0 inclusive, so 121 ticks go out one second apart. The
                // last one, 0, re-enables the link after about two minutes.
                int time = 120;
                while (time >= 0) {
                    Message msg = new Message();
                    msg.arg1 = time;
                    msg.what = 1;
                    handler.sendMessage(msg);
                    time--;
                    try {
                        // An interrupt from onDestroy ends the sleep with an exception and the
                        // thread returns, so no more ticks are posted.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }

                }

            }
        };
        countdownThread.start();
    }

    /**
     * 绑定手机号
     */
    private void commit() {
        // Both branches send the trimmed phone number. The rebind call trims the code and
        // bindPhoneNum gets it untrimmed. Only the rebind path has its own toast for a network
        // failure.
        String mobile = et_phone.getText().toString().trim();
        /*如果是已注册的手机号码*/
        if (overBind) {

            /*手机号码是已注册的，重新绑定*/
            RegisterUtils.mobileOverBind(mobile, et_captcha.getText().toString().trim(),
                    new RegisterUtils.RegisterListener() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            super.onSuccess(jsonObject);
                            if (mContext != null) {
                                ToastUtils.show(BindMobileActivity.this, "绑定成功!", Toast.LENGTH_SHORT);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            super.onFailure(statusCode, error_msg);
                            if (mContext != null) {
                                // The long toast uses the application context; an empty server
                                // message falls back to a generic retry text.
                                ToastUtils.showLong(ChoiceApp.mAppContext, StringUtils.isEmpty(error_msg) ? "绑定失败，请重试！" : error_msg);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            super.onFailure(error);
                            ToastUtils.show(BindMobileActivity.this, "网络连接失败，请重试！", Toast.LENGTH_SHORT);


                        }
                    });
        } else {
            RegisterUtils.bindPhoneNum(mobile, et_captcha.getText().toString(), false, new RegisterUtils.RegisterListener() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (mContext != null) {
                        ToastUtils.show(BindMobileActivity.this, "绑定成功", Toast.LENGTH_SHORT);
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    super.onFailure(statusCode, error_msg);
                    if (mContext != null) {
                        // An empty error message falls back to a text saying the number is already
                        // registered and another should be bound.
                        ToastUtils.showLong(ChoiceApp.mAppContext, StringUtils.isEmpty(error_msg) ? "该手机号码已注册。请绑定其他号码。" : error_msg);

                    }
                }
            });
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-view events are recorded on every resume, not once per creation.
        Mofang.onExtEvent(mContext, 4097, "page", "", 0, null,
                "", "");
        CountUtils.incCounterAsyn(2457, "", Count.DEVIEC_ID);
    }

    @Override
    protected void onDestroy() {
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        // Drops ticks already queued so none of them reaches the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Both finish and back return OK with the launching intent, whether binding succeeded or
        // not.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }
}
