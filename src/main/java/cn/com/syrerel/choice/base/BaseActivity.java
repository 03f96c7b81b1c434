/*
 * Base activity that runs subclass setup hooks in a fixed order during onCreate and decides where
 * the back key leads. onCreate calls preSet, stores the activity as both context fields, hands the
 * launch intent to getBundleData, then runs loadViewLayout, findViewById, setListener and init in
 * that order. onResume records the class name when the intent carries the push flag. onBackPressed
 * uses that record to open MainActivity, rather than only closing, when the app is not already
 * running.
 */
package cn.com.syrerel.choice.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.AppUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.widget.autolayout.AutoLayoutActivity;

import com.imofan.android.basic.notification.MFPreferencesUtils;

public abstract class BaseActivity extends AutoLayoutActivity {

    protected Activity mActivity;
    protected Context mContext;
    private Intent intent;
    /**
     * Holds the simple class name of this activity when it was opened with the push flag set, and
     * null otherwise.
     */
    private String isPushActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preSet runs before the context fields are set and before any other hook, so overrides
        // must not rely on mContext or mActivity.
        preSet();
        mContext = this;
        mActivity = this;
        getBundleData(getIntent());
        initView();
        Log.i("page", getClass().getSimpleName());
    }

    private void initView() {
        loadViewLayout();
        findViewById();
        setListener();
        init();
    }

    protected void preSet(){

    }

    public void hideSoftInput() {
        if(this != null && getCurrentFocus() != null && getWindow() != null){
            getWindow().getDecorView().clearFocus();
            InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if(im != null){
                im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void setUriMsgId(Context context,String id){
        MFPreferencesUtils.setPreferences(context, "push_urimesgId", "mesgId", id);
    }

    public static String getUriMessageId(Context context){
        return MFPreferencesUtils.getPreference(context, "push_urimesgId", "mesgId", "");
    }

    protected abstract void getBundleData(Intent intent);

    protected abstract void loadViewLayout();

    protected abstract void findViewById();

    protected abstract void setListener();

    protected abstract void init();

    @Override
    protected void onResume() {
        super.onResume();
        getUriMessageId(this);
        intent = getIntent();
        if (intent != null) {
            boolean isPush = intent.getBooleanExtra("notifaction", false);
            if (isPush) {
                isPushActivity = getClass().getSimpleName();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // When Env.appRunning is false and this push-opened activity is the only one counted,
        // MainActivity is started so that going back does not leave the app with no screen. The
        // super.finish call at the end runs in every case, so this activity closes either way.
        if (!Env.appRunning) {
            if (AppUtils.getCurrentActivity(getApplicationContext()) == 1 && isPushActivity != null && isPushActivity.equals(getClass().getSimpleName())) {
                isPushActivity = null;
                Intent intent = new Intent(this, MainActivity.class);
                IntentUtils.startActivity(this, intent);
            } else {
                super.finish();
            }
        }
        super.finish();
    }
}
