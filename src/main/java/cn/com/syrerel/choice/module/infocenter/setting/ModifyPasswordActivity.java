/*
 * Screen where a logged-in user changes their password, with a captcha as an extra check. On start
 * it fetches a captcha image, keeps the cookie from that response and shows the image. Text
 * watchers enable the commit button only while all four fields hold non-blank text. A tap on
 * commit is debounced and validated, then posts the form with the captcha cookie and the account's
 * session id. On success the account is logged out and the login screen opens; on a rejected reply
 * a new captcha is fetched and the server's message is shown.
 */
package cn.com.syrerel.choice.module.infocenter.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.ExceptionUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText et_oldpassword, et_newpassword, et_configpassword;
    private ImageView iv_back;
    private TextView tv_normal_title;
    private Button bt_commit;
    private ImageView iv_captcha;
    private EditText et_captcha;
    /**
     * Holds only the "name=value" part of the first Set-Cookie value from the latest captcha
     * response. It is null until a captcha response with such a header arrives, and commit() sends
     * it back so the server can match the captcha.
     */
    private String cookie;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_modify_password);
    }

    @Override
    protected void getBundleData(Intent intent) {
    }

    @Override
    protected void findViewById() {
        et_oldpassword = (EditText) findViewById(R.id.et_oldpassword);
        et_newpassword = (EditText) findViewById(R.id.et_newpassword);
        et_configpassword = (EditText) findViewById(R.id.et_configpassword);
        bt_commit = (Button) findViewById(R.id.bt_commit);
        tv_normal_title = (TextView) findViewById(R.id.tv_normal_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_captcha = (ImageView) findViewById(R.id.iv_captcha);
        et_captcha = (EditText) findViewById(R.id.et_captcha);
    }

    @Override
    protected void setListener() {
        // Clicks from all three views go to onClick(), which tells them apart by view id.
        iv_back.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
        iv_captcha.setOnClickListener(this);

        et_newpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This is only a hint and blocks nothing. When the field gains focus while it
                // already holds text outside 6 to 16 characters, a toast asks for the required
                // format.
                if (hasFocus
                        && !TextUtils.isEmpty(et_newpassword.getText()
                                .toString())) {
                    if (et_newpassword.getText().length() < 6
                            || et_newpassword.getText().length() > 16) {
                        ToastUtils.show(ModifyPasswordActivity.this,
                                "请按格式要求输入", 0);
                    }
                }
            }
        });

        et_configpassword
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Focusing the confirmation field checks the new-password field, not its
                        // own text, with the same 6 to 16 rule.
                        if (hasFocus
                                && !TextUtils.isEmpty(et_newpassword.getText()
                                        .toString())) {
                            if (et_newpassword.getText().length() < 6
                                    || et_newpassword.getText().length() > 16) {
                                ToastUtils.show(ModifyPasswordActivity.this,
                                        "请按格式要求输入",
                                        0);
                            }

                        }
                    }
                });

        // All four fields share one watcher shape, so any edit to any of them recomputes the
        // commit button state through invalidateEdit().
        et_oldpassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                invalidateEdit();
            }
        });
        et_newpassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                invalidateEdit();
            }
        });
        et_configpassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                invalidateEdit();
            }
        });
        et_captcha.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                invalidateEdit();
            }
        });
    }

    /**
     * Each field's text is trimmed before the check, so a field holding only spaces counts as
     * empty. The button is enabled only when all four fields are non-blank; it does not check
     * length or matching, which validateData() does at commit time.
     */
    private void invalidateEdit() {
        if (et_oldpassword.getText() != null
                && !et_oldpassword.getText().toString().trim().equals("")
                && et_newpassword.getText() != null
                && !et_newpassword.getText().toString().trim().equals("")
                && et_configpassword.getText() != null
                && !et_configpassword.getText().toString().trim().equals("")
                && et_captcha.getText() != null
                && !et_captcha.getText().toString().trim().equals("")) {
            changeCommitBtnStatus(true);
        } else {
            changeCommitBtnStatus(false);
        }
    }

    /**
     * Passes the flag straight to setEnabled; a disabled button delivers no clicks, so commit()
     * cannot run until invalidateEdit() enables it.
     */
    private void changeCommitBtnStatus(boolean isEnable) {
        if (isEnable) {
            bt_commit.setEnabled(true);
        } else {
            bt_commit.setEnabled(false);
        }
    }

    @Override
    protected void init() {
        tv_normal_title.setText("重置密码");
        // The first captcha is fetched here, which also sets the cookie field, so a commit before
        // this response arrives sends no captcha cookie.
        getCaptchaPic();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_commit:
                // Debounce: a commit runs only if more than 1000 ms have passed since the last
                // commit that ran. nextTime starts at 0, so the first tap always passes. Example:
                // a commit at t=5000 sets nextTime to about 5000; a tap at t=5600 gives 600, which
                // is not above 1000, so it is ignored.
                preTime = System.currentTimeMillis();
                if (preTime - nextTime > 1000) {
                    commit();
                    // nextTime is updated only when commit() was called, so ignored taps do not
                    // push the window forward.
                    nextTime = System.currentTimeMillis();
                }
                break;
            case R.id.iv_captcha:
                // Tapping the image fetches a new captcha, which also replaces the stored cookie.
                getCaptchaPic();
                break;
            default:
                break;
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the activity's
     * main thread. The network callback can therefore hand the decoded bitmap over to be set on
     * the ImageView. A null bitmap, from a stream that would not decode, leaves the old image in
     * place.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                Bitmap bitmap = (Bitmap) msg.obj;
                iv_captcha.setImageBitmap(bitmap);
            }
        }
    };
    private long preTime = 0;
    private long nextTime = 0;
    private boolean isHttpNoBack = true;
    /**
     * Requests a captcha image as a raw stream by POST. On a response it first stores the session
     * cookie, then decodes the image. Both steps need the headers and the stream to be non-null;
     * otherwise the response is dropped silently.
     */
    private void getCaptchaPic() {
        HttpManager.RequestCallBack requestCallBack = new HttpManager.RequestCallBack() {
            @Override
            public void onReceiveResponse(HttpManager.PCResponse response) {
                if (mContext != null) {
                    // 在返回头中读到cookie  然后在设置密码接口在加进去
                    if (response.getHeaders() != null && response.getInputStream() != null) {
                        Map<String, List<String>> headersMap = response.getHeaders();
                        List<String> cookies = null;
                        // Header map keys are case-sensitive strings, so both spellings are
                        // checked. If "Set-Cookie" exists but maps to null, the lowercase entry is
                        // used instead.
                        if (headersMap.containsKey("Set-Cookie") || headersMap.containsKey("set-cookie")) {
                            if (headersMap.get("Set-Cookie") != null) {
                                cookies = headersMap.get("Set-Cookie");
                            } else {
                                cookies = headersMap.get("set-cookie");
                            }

                            if (cookies != null && cookies.size() > 0) {
                                String cookie = cookies.get(0);
                                if (!TextUtils.isEmpty(cookie)) {
                                    // Only the part before the first ';' is kept, which drops
                                    // attributes. Example: "SID=ab12; Path=/; HttpOnly" becomes
                                    // "SID=ab12".
                                    ModifyPasswordActivity.this.cookie = cookie.split(";")[0].trim();
                                }
                            }
                        }

                        // The stream is decoded in the callback, and only the Bitmap goes to the
                        // main thread through the handler.
                        Bitmap bitmap = BitmapFactory.decodeStream(response.getInputStream());
                        Message message = handler.obtainMessage();
                        message.obj = bitmap;
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onReceiveFailure(final Exception exception) {
                if (mContext != null) {
                    // Posting through the view runs ExceptionUtils on the main thread rather than
                    // the callback's thread.
                    iv_captcha.post(new Runnable() {
                        @Override
                        public void run() {
                            ExceptionUtils.exceptionHandler(exception);
                        }
                    });

                }
            }
        };

        HttpManager.getInstance().asyncRequestForInputStream(Urls.GET_CAPTCHA + "?req_enc=utf-8&resp_enc=utf-8", requestCallBack, HttpManager.RequestMode.POST, "", null, null);
    }

    /**
     * Does nothing unless validateData() passes and a logged-in account with a non-empty session
     * id exists. Without a logged-in account a tap has no visible effect.
     */
    private void commit() {
        if (validateData()) {
            Account account = AccountUtils.getLoginAccount();
            if (account != null && !TextUtils.isEmpty(account.getSessionId())) {

                Map<String, String> headers = new HashMap<String, String>();

                // The Cookie header joins three parts with ';': the captcha cookie,
                // Config.COMMON_SESSION_ID=<session id>, and the bare session id.
                headers.put("Cookie", cookie + ";" + Config.COMMON_SESSION_ID + "=" + AccountUtils.getLoginAccount().getSessionId() + ";" + account.getSessionId());
                Map<String, String> params = new HashMap<String, String>();
                // Form fields are sent as typed and untrimmed, under the names captcha, password,
                // newPassword and newPasswordConfirm.
                params.put("captcha", et_captcha.getText().toString());
                params.put("password", et_oldpassword.getText().toString());
                params.put("newPassword", et_newpassword.getText().toString());
                params.put("newPasswordConfirm", et_configpassword.getText().toString());
                HttpManager.RequestCallBack httpCallBack = new HttpResponseHandler() {

                    @Override
                    public void onException(Exception e) {

                    }

                    @Override
                    public void onSuccess(HttpManager.PCResponse response) {
                        if (mContext != null) {
                            if (response != null) {

                                // An empty body is ignored, and a body that is not JSON only
                                // prints the stack trace, so the user sees no message in either
                                // case.
                                try {
                                    if (!TextUtils.isEmpty(response.getResponse())) {
                                        JSONObject object = new JSONObject(response.getResponse());
                                        // Status 0 means success; optInt returns 0 when the key is
                                        // missing, so a body without "status" also follows the
                                        // success path.
                                        if (object.optInt("status") == 0) {
                                            ToastUtils.show(ModifyPasswordActivity.this, "修改成功", 0);
                                            Handler handler = new Handler();
                                            // The 1000 ms delay lets the success toast show before
                                            // the screen closes. Then the account is logged out
                                            // and LoginActivity opens with isFromModify=true.
                                            // finish() removes this screen so Back does not return
                                            // to it.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AccountUtils.loginOut();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean("isFromModify", true);
                                                    IntentUtils.startActivity(ModifyPasswordActivity.this, LoginActivity.class, bundle);
                                                    finish();
                                                }
                                            }, 1000);
                                        } else {
                                            // Any non-zero status fetches a new captcha image and
                                            // cookie before showing the server's "desc" text.
                                            getCaptchaPic();
                                            ToastUtils.show(ModifyPasswordActivity.this, object.optString("desc"), 0);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                    }
                };
                HttpManager.getInstance().asyncRequest(Urls.CHANGE_PASSWORD,
                        httpCallBack, HttpManager.RequestType.FORCE_NETWORK,
                        HttpManager.RequestMode.POST, "", headers, params);
            }

        }
    }

    /**
     * Checks run in order and only the first failure shows a toast. The order is: any field empty;
     * new password length outside 6 to 16; confirmation different from the new password. Length is
     * counted on raw text, spaces included. Example: a 5-character new password fails the length
     * check even if the confirmation matches; with 8 characters and a differing confirmation, the
     * mismatch toast shows instead.
     */
    private boolean validateData() {

        boolean isValidate = false;
        if (TextUtils.isEmpty(et_oldpassword.getText())
                || TextUtils.isEmpty(et_newpassword.getText())
                || TextUtils.isEmpty(et_configpassword.getText()) || TextUtils.isEmpty(et_captcha.getText())) {
            ToastUtils.show(this, "请补全信息", 0);
        } else if (et_newpassword.getText().length() < 6
                || et_newpassword.getText().length() > 16) {
            ToastUtils.show(this, "密码至少6个字符，最多16个字符",
                    0);
        } else if (!et_configpassword.getText().toString()
                .equals(et_newpassword.getText().toString())) {
            ToastUtils.show(this, "两次密码不一致，请重新输入",
                    0);
        } else {
            isValidate = true;
        }
        return isValidate;
    }

}
