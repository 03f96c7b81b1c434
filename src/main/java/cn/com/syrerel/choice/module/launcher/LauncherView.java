/*
 * Launcher screen view built on BaseView. findViewById inflates the launcher layout and picks out
 * its image and text views. init then shows the image resource given at construction and toggles a
 * second image by the isTencent flag. setTVListener reveals the start text, and a tap on it clears
 * the first-start flag, opens MainActivity and finishes the host activity.
 */
package cn.com.syrerel.choice.module.launcher;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrerel.choice.ChoiceApp;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseView;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.PreferencesUtils;

public class LauncherView extends BaseView {
    private ImageView iv_launcher,iv_yignyongbao;
    private TextView tv_start_main;
    private int resId;
    private boolean isTencent;
    public LauncherView(Context mContext, Activity activity,int resId,boolean isTencent) {
        super(mContext, activity);
        this.resId = resId;
        this.isTencent = isTencent;
    }
    @Override
    public void findViewById() {
        // The inflated layout is stored in view before the lookups below, so this must run before
        // init or setTVListener touch these fields.
        view = View.inflate(mContext, R.layout.launcher_view, null);
        iv_launcher = (ImageView) findViewById(R.id.iv_launcher);
        tv_start_main = (TextView) findViewById(R.id.tv_start_main);
        iv_yignyongbao = (ImageView) findViewById(R.id.iv_yingyongbao);

    }

    @Override
    public void setListener() {

    }

    public void setTVListener() {
        tv_start_main.setVisibility(View.VISIBLE);

        tv_start_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores false under file "isfirststart", key "isFirst", marking the first launch
                // as done before leaving.
                PreferencesUtils.setPreferences(ChoiceApp.mAppContext,"isfirststart","isFirst",false);
                IntentUtils.startActivity(mContext, MainActivity.class);
                mActivity.finish();
            }
        });
    }

    @Override
    public void init() {
        // Posted to the image view's queue, so the image and the flag-driven visibility are
        // applied on a later UI pass rather than inside init.
        iv_launcher.post(new Runnable() {
            @Override
            public void run() {
                iv_launcher.setImageResource(resId);
                if(isTencent){
                    iv_yignyongbao.setVisibility(View.VISIBLE);
                }else{
                    iv_yignyongbao.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
