/*
 * Screen for changing the user's nickname. A text watcher on the input rejects emoji and caps the
 * nickname at 20 width units, where each printable ASCII character counts 1 and any other
 * character counts 2. The commit button posts the nickname with the logged-in account's session
 * cookie and closes the screen when the reply reports status 0. The clear and back buttons empty
 * the field or leave. Analytics events are recorded on resume and pause.
 */
package cn.com.syrerel.choice.module.infocenter.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.EmojiUtils;

import com.imofan.android.basic.Mofang;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称Activity
 */
public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_nickname;
    private Button bt_commit;
    private TextView tv_normal_title;
    private ImageView iv_clear,iv_back;
    /**
     * Snapshot of the text and selection taken on each emoji-free edit; they are used only inside
     * the watcher to trim overlong input.
     */
    private String content;
    private int startSelection,endSelection;
    /**
     * isShowEmojiToast is reset before every edit, so the emoji toast appears at most once per
     * edit. isShowTitleToast is reset only when the length drops back within the limit, so the
     * length toast appears once per over-limit episode rather than on every keystroke.
     */
    private boolean isShowTitleToast,isShowEmojiToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getBundleData(Intent bundle_extras) {
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_change_name);
    }

    @Override
    protected void findViewById() {
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        bt_commit = (Button) findViewById(R.id.bt_commit);
        tv_normal_title = (TextView) findViewById(R.id.tv_normal_title);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void setListener() {
        bt_commit.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        et_nickname.addTextChangedListener(getTextWatcher());
    }

    @NonNull
    private TextWatcher getTextWatcher() {
        // Emoji text is left in place and only warned about. Other text is measured and trimmed in
        // afterTextChanged.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isShowEmojiToast = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (EmojiUtils.isContainsEmoji(s)) {
                    if (!isShowEmojiToast) {
                        ToastUtils.showShort(ChangeNameActivity.this, "不支持emoji表情");
                        isShowEmojiToast = true;
                    }
                } else {
                    content = s.toString();
                    startSelection = et_nickname.getSelectionStart();
                    endSelection = et_nickname.getSelectionEnd();
                    // Width is summed as a double. Example: "abc" followed by nine Chinese
                    // characters gives 3 + 9 × 2 = 21, which is over 20 and is trimmed; ten
                    // Chinese characters give exactly 20, which is allowed.
                    double len = 0;
                    for (int i = 0; i < content.length(); i++) {
                        if (content.charAt(i) >= 0x20 && content.charAt(i) < 0x7F) {
                            //半角
                            len += 1;
                        } else {
                            //全角
                            len += 2;
                        }
                    }
                    if (len > 20) {
                        if (!isShowTitleToast) {
                            ToastUtils.showShort(ChangeNameActivity.this, "昵称不得超过10个字");
                            isShowTitleToast = true;
                        }
                        // Removes the character just before the cursor together with any selected
                        // text, which is normally the one just typed; with the cursor at the start,
                        // the last character is removed.
                        if (endSelection > 0) {
                            // Example: after typing the 21st unit with the cursor at index 21 and
                            // no selection, start and end are both 21, so delete(20, 21) drops the
                            // typed character.
                            s.delete(Math.max(startSelection - 1, 0), endSelection);
                        } else {
                            s.delete(s.length() - 1, s.length());
                        }
                        et_nickname.setText(s);
                        et_nickname.setSelection(content.length());
                    } else {
                        isShowTitleToast = false;
                    }
                }
            }
        };
    }

    @Override
    protected void init() {
        tv_normal_title.setText("修改昵称");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_commit:
                // Only a completely empty field is rejected here; a nickname made only of spaces
                // is still sent.
                if ("".equals(et_nickname.getText().toString())) {
                    ToastUtils.show(getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT);
                    return;
                }
                Account account = AccountUtils.getLoginAccount();
                // With no logged-in account, or an empty session id, the click does nothing and
                // shows no message.
                if (account != null) {
                    if (!"".equals(account.getSessionId())) {
                        Map<String, String> headers = new HashMap<>();
                        // The session is passed as a cookie named by Config.COMMON_SESSION_ID
                        // rather than as a request parameter.
                        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
                        Map<String, String> params = new HashMap<>();
                        params.put("nickName", et_nickname.getText().toString());
                        params.put("req_enc", "utf-8");
                        params.put("resp_enc", "utf-8");
                        // FORCE_NETWORK is passed so the request goes to the network; the response
                        // type is Object, and its string form is parsed as JSON below.
                        HttpJsonToData.postT(Urls.SYNCNICKNAME, Object.class, HttpManager.RequestType.FORCE_NETWORK, "", headers, params, new HttpJsonToData.HttpCallBack() {
                            @Override
                            public void onSuccess(Object content) {
                                super.onSuccess(content);
                                try {
                                    JSONObject object = new JSONObject(content.toString());
                                   // A reply without a status field defaults to -1, so it is
                                   // reported as a failure. Only status 0 counts as success and
                                   // closes the screen.
                                   int status = object.optInt("status", -1);
                                    if (status==0){
                                        ToastUtils.show(getApplicationContext(),"修改成功", Toast.LENGTH_SHORT);
                                        finish();
                                    }else {
                                        ToastUtils.show(getApplicationContext(),"修改失败", Toast.LENGTH_SHORT);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.show(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onFailure(String content) {
                                super.onFailure(content);
                                ToastUtils.show(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
                break;
            case R.id.iv_clear:
                et_nickname.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page to the Mofang analytics on resume, then logs an extended page-view
        // event and increments a counter keyed by device id; onPause closes the Mofang page
        // session.
        Mofang.onResume(ChangeNameActivity.this, "昵称修改页");
        //页面PV
        Mofang.onExtEvent(mContext, 4098, "page", "", 0, null, "", "");
        CountUtils.incCounterAsyn(2459, "", Count.DEVIEC_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(ChangeNameActivity.this);
    }
}
