/*
 * Builds the settings screen, showing the cached-data size and the app version, and sends each row
 * click to its handler through the single onClick switch. Personal info and the task list open
 * directly when an account is logged in; otherwise they open LoginActivity with the target class
 * in the bundle. Cache clearing and logout both ask for confirmation in a CustomDialog first. The
 * cache clear then shows a ProgressDialog in mPd, which ccHandler closes when CacheUtil posts back
 * to it. Logout clears the account, posts a LoginMessageEvent on the default EventBus and leaves
 * the screen.
 */
package cn.com.syrerel.choice.module.infocenter.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.module.infocenter.LoginMessageEvent;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.score.TaskListActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CacheUtil;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.widget.CustomDialog;

import com.imofan.android.basic.Mofang;

import org.greenrobot.eventbus.EventBus;

/**
 * Description:设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout rlayout_personalInfo;
    private RelativeLayout rlayout_taskList;
    private TextView tv_normal_title;
    private RelativeLayout rt_setting_clear_cache;
    private RelativeLayout rt_setting_about;
    private Button rt_setting_loginout;
    private ImageView iv_back;
    private TextView tv_cache;
    /**
     * Created fresh in cleanCache for each clear and cancelled by ccHandler, so it is null until
     * the first clear starts.
     */
    private ProgressDialog mPd;
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getBundleData(Intent bundle) {
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void findViewById() {
        rlayout_personalInfo = (RelativeLayout) findViewById(R.id.rlayout_personalInfo);
        tv_normal_title = (TextView) findViewById(R.id.tv_normal_title);
        rlayout_taskList = (RelativeLayout) findViewById(R.id.rlayout_taskList);
        rt_setting_clear_cache = (RelativeLayout) findViewById(R.id.rt_setting_clear_cache);
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        rt_setting_about = (RelativeLayout) findViewById(R.id.rt_setting_about);
        rt_setting_loginout = (Button) findViewById(R.id.rt_setting_loginout);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_version = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    protected void setListener() {
        rlayout_personalInfo.setOnClickListener(this);
        rlayout_taskList.setOnClickListener(this);
        rt_setting_clear_cache.setOnClickListener(this);
        rt_setting_about.setOnClickListener(this);
        rt_setting_loginout.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void init() {
        tv_normal_title.setText("设置");
        // CacheUtil returns the size as a string that the screen treats as megabytes, so a result
        // of "12.5" is shown as "12.5M".
        String cacheData = CacheUtil.getAllCacheSize(this);
        tv_cache.setText(cacheData+"M");
        tv_version.setText("当前版本："+Env.versionName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume rather than once in init, so returning from a login or logout
        // elsewhere updates whether the logout button shows.
        if(AccountUtils.isLogin()) {
            rt_setting_loginout.setVisibility(View.VISIBLE);
        } else{
            rt_setting_loginout.setVisibility(View.GONE);
        }
        // Reports this page to Mofang under its Chinese page name; onPause below makes the
        // matching Mofang.onPause call.
        Mofang.onResume(this,"设置主页");
        Mofang.onExtEvent(mContext, 4096, "page", "", 0, null, "", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rlayout_personalInfo:
                Mofang.onExtEvent(SettingActivity.this, 5722, "event", "", 0, null, "", "");
                // Logged-in users go straight to the page; others go to LoginActivity, which
                // receives the destination under the "class" key.
                if (AccountUtils.isLogin()) {
                    // Started for a result with request code 0; onActivityResult closes this
                    // screen when the result is RESULT_OK.
                    IntentUtils.startActivityForResult(SettingActivity.this, PersonalInfoActivity.class, null, 0);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("class", PersonalInfoActivity.class);
                    IntentUtils.startActivity(mActivity, LoginActivity.class, bundle);
                }
                break;
            case R.id.rlayout_taskList:
                //如果已经登录则转入任务列表，否则转入登录界面
                Mofang.onExtEvent(SettingActivity.this, 5723, "event", "", 0, null, "", "");
                if(AccountUtils.isLogin()){
                    IntentUtils.startActivity(SettingActivity.this,TaskListActivity.class);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("class",TaskListActivity.class);
                    IntentUtils.startActivity(SettingActivity.this,LoginActivity.class,bundle);
                }
                break;
            case R.id.rt_setting_clear_cache:
                // Each of the last three actions increments a CountUtils counter for the device
                // and sends a Mofang event before doing its work.
                CountUtils.incCounterAsyn(2453,"", Count.DEVIEC_ID);
                Mofang.onExtEvent(SettingActivity.this, 5176, "event", "", 0, null, "", "");
                cacheClean();
                break;
            case R.id.rt_setting_about:
                CountUtils.incCounterAsyn(2455,"", Count.DEVIEC_ID);
                Mofang.onExtEvent(SettingActivity.this, 5177, "event", "", 0, null, "", "");
                IntentUtils.startActivity(SettingActivity.this, AboutUsActivity.class, null);
                break;
            case R.id.rt_setting_loginout:
                CountUtils.incCounterAsyn(2456,"", Count.DEVIEC_ID);
                Mofang.onExtEvent(SettingActivity.this, 5178, "event", "", 0, null, "", "");
                // Nothing happens to the account until the positive button is pressed; the
                // negative button only cancels the dialog.
                CustomDialog.Builder alertBuilder = new CustomDialog.Builder(this);
                alertBuilder.setTitle("退出登录")
                        .setMessage("您确定要退出当前帐号吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The account is cleared, the button hidden and
                                // LoginMessageEvent(true) posted before leaving, so EventBus
                                // subscribers learn of the logout from the event.
                                AccountUtils.loginOut();
                                rt_setting_loginout.setVisibility(View.GONE);
                                //发送消息
                                EventBus.getDefault().post(new LoginMessageEvent(true));
                                onBackPressed();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alertBuilder.create().show();
                break;
            default:
                break;
        }
    }
    /**
     * 缓存清除
     */
    private void cacheClean(){
        if(this ==null || this==null){
            return ;
        }
        // Only asks for confirmation; the clearing itself starts in cleanCache when the positive
        // button is pressed.
        CustomDialog.Builder alertBuilder = new CustomDialog.Builder(this);
        alertBuilder.setTitle("清除缓存")
                .setMessage("你确定清除所有缓存吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        cleanCache();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertBuilder.create().show();
    }

    /**
     * 清除缓存，并刷新UI
     */
    private void cleanCache(){
        // The dialog is shown before clearAllCache is called, so mPd is already set when ccHandler
        // later cancels it.
        mPd= new ProgressDialog(this);
        mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPd.setTitle("请稍候");
        mPd.setMessage("正在清除缓存...");
        mPd.show();
        // Passes ccHandler so CacheUtil can signal completion by sending it a message.
        CacheUtil.clearAllCache(this,getSupportFragmentManager(),ccHandler);
    }

    @SuppressLint("HandlerLeak")
    private Handler ccHandler = new Handler(){
        public void handleMessage(Message msg) {
            mPd.cancel();
            tv_cache.setText("0.0M");
            Toast.makeText(SettingActivity.this,"清除缓存成功!",Toast.LENGTH_SHORT).show();
        };
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks only resultCode, so an OK result from any request closes settings, not just the
        // request with code 0.
        if(resultCode == Activity.RESULT_OK){
            finish();
        }
    }
}
