/*
 * Account-security screen built from the logged-in account. At start it queries the phone-binding
 * state through RegisterUtils to label the phone row, then shows or hides the pass-card and
 * password rows by account type. Type 1 shows the username unless it looks like a mobile number;
 * type 5 offers either setting or changing the password; any other type hides both rows. Clicks
 * lead to binding a phone or to the set- or modify-password screens. When either password screen
 * returns RESULT_OK, this screen passes RESULT_OK up to its own caller and closes.
 */
package cn.com.syrerel.choice.module.infocenter.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.module.infocenter.login.SetPasswordActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.RegisterUtils;
import cn.com.syrerel.choice.utils.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class InfoSafeActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_normal_title;
    private ImageView iv_back;
    /**
     * Read once in initData and then used by the click handlers. The handlers are wired in
     * setListener, so account is assumed to be set before the first click.
     */
    private Account account;
    private TextView tv_telephone,tv_passcard,tv_modify_pwd;
    private RelativeLayout rl_passcard, rl_modifypassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getBundleData(Intent bundle_extras) {

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_infosafe);
    }

    @Override
    protected void findViewById() {
        tv_normal_title = (TextView) findViewById(R.id.tv_normal_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        tv_telephone = (TextView) findViewById(R.id.tv_telephone);
        tv_passcard = (TextView) findViewById(R.id.tv_passcard);
        tv_modify_pwd = (TextView) findViewById(R.id.tv_modify_pwd);

        rl_passcard = (RelativeLayout) findViewById(R.id.rl_passcard);
        rl_modifypassword = (RelativeLayout) findViewById(R.id.rl_modifypassword);

    }

    @Override
    protected void setListener() {
        tv_telephone.setOnClickListener(this);
        tv_modify_pwd.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void init() {
        tv_normal_title.setText("帐号安全");
        initData();
    }

    private void initData() {
        account = AccountUtils.getLoginAccount();

        checkBind();

        // For type 1 the password row keeps its layout text and stays visible; only the pass-card
        // row depends on the username.
        if (account.getType() == 1) {
            if (validatePhone(account.getUsername())) {
                rl_passcard.setVisibility(View.GONE);
            } else {
                tv_passcard.setText(account.getUsername());
            }

        } else if(account.getType() == 5){
            rl_passcard.setVisibility(View.GONE);
            if (!account.getHasSetPassword()) {
                tv_modify_pwd.setText("设置密码");
            } else {
                tv_modify_pwd.setText("修改密码");
            }
        }else{
            rl_passcard.setVisibility(View.GONE);
            rl_modifypassword.setVisibility(View.GONE);
        }

    }

    private void checkBind() {
        // The success callback sets the row to the prompt text. The failure callback shows the
        // returned message and removes the click listener, so the phone row can no longer open the
        // bind screen.
        RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
            @Override
            public void onSuccess(JSONObject content) {
                // UI updates are skipped whenever mContext is null.
                if (mContext != null) {
                    tv_telephone.setText("立即绑定");
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                if (mContext != null) {
                    tv_telephone.setText(content);
                    tv_telephone.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * 验证是否是手机号码
     */
    private boolean validatePhone(String mobile) {
        if (mobile != null && !mobile.equals("")) {
            // The whole string must be 1, then one digit 3-8, then nine digits.
            // "13812345678" matches, "12812345678" does not, and longer strings do not match.
            String regExp = "^[1][3-8]\\d{9}";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(mobile);
            return m.matches();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
            case R.id.tv_telephone:
                Bundle bundle = new Bundle();
                // The bind screen receives the nickname under "userName", falling back to the
                // username when the nickname is empty.
                if (TextUtils.isEmpty(account.getNickname())){
                    bundle.putString("userName", account.getUsername());
                }else{
                    bundle.putString("userName", account.getNickname());
                }
                IntentUtils.startActivity(this, BindMobileActivity.class, bundle);
                break;
            case R.id.tv_modify_pwd:
                if (account != null) {
                    // Only a type-5 account without a password goes to SetPasswordActivity; every
                    // other account, including type 1, goes to ModifyPasswordActivity. Both use
                    // request code 0.
                    if (account.getType() == 5 && !account.getHasSetPassword()) {//尚未设置过密码，先设置密码
                        IntentUtils.startActivityForResult(this, SetPasswordActivity.class, null, 0);
                    } else {
                        IntentUtils.startActivityForResult(this, ModifyPasswordActivity.class, null, 0);
                    }
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child that returns RESULT_OK makes this screen report
        // RESULT_OK and finish. The bind screen is started without a result, so only the password
        // flows reach here.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            this.finish();
        }
    }
}
