/*
 * Shows a splash view, then reads a stored preference flag to decide whether to wait for the
 * user's button or move on by itself. On later launches, init posts startMain after a delay.
 * startMain opens the main screen and closes this one, and onDestroy removes the post if it has
 * not run yet.
 */
package cn.com.syrerel.choice.module.launcher;

import android.content.Intent;
import android.os.Handler;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.PreferencesUtils;

/**
 * 启动页：首次启动显示启动图和"立即进入"按钮，由按钮进入首页；
 * 以后启动显示启动图片刻后自动进入首页。
 */
public class LauncherActivity extends BaseActivity {

    // 非首次启动时启动图停留的时间
    private static final long SPLASH_DELAY = 1500;

    private LauncherView launcherView;
    private Handler handler;

    private Runnable startMain = new Runnable() {
        @Override
        public void run() {
            IntentUtils.startActivity(mContext, MainActivity.class);
            // Finishing removes the splash from the back stack, so going back from the main screen
            // does not return to it.
            finish();
        }
    };

    @Override
    protected void getBundleData(Intent intent) {

    }

    @Override
    protected void loadViewLayout() {
        launcherView = new LauncherView(mContext, mActivity, R.mipmap.launcher_bg, false);
        setContentView(launcherView.getView());
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        // The default of true means a missing stored value counts as a first launch.
        boolean isFirst = PreferencesUtils.getPreference(mContext, Config.ISFIRSTSTART, "isFirst", true);
        if (isFirst) {
            // 按钮写入非首次标记并进入首页
            launcherView.setTVListener();
        } else {
            handler = new Handler();
            handler.postDelayed(startMain, SPLASH_DELAY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 启动图停留期间按返回键退出时，不再自动进入首页
        if (handler != null) {
            handler.removeCallbacks(startMain);
        }
    }
}
