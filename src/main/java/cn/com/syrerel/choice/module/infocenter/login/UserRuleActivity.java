/*
 * Shows the user agreement screen. The layout supplies the page content, init sets the title, and
 * the back button finishes the activity.
 */
package cn.com.syrerel.choice.module.infocenter.login;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;

/**
 * 用户协议（登录页的“使用协议”），协议正文写在布局里
 */
public class UserRuleActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_normal_title;

    /**
     * Reads no extras, so the screen is the same however it is started.
     */
    @Override
    protected void getBundleData(Intent intent) {
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_user_rule);
    }

    @Override
    protected void findViewById() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_normal_title = (TextView) findViewById(R.id.tv_normal_title);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void init() {
        tv_normal_title.setText("用户协议");
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
