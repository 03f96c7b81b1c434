/*
 * Base activity that keeps itself in mContext and mActivity for subclasses and, on each resume,
 * records whether it was opened from a notification. Back finishes it outright, and the back-home
 * action is broadcast for other components to handle. Two static helpers store and read a push
 * message id in preferences.
 */
package cn.com.syrerel.choice.module.interaction.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.imofan.android.basic.notification.MFPreferencesUtils;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Context mContext;
    protected Activity mActivity;
    private Intent intent;
    protected static final String ACTION_BACK_HOME = "action_back_home";
    private String isPushActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mActivity = this;
    }

    /**
     * Acts only while some view has focus: it first clears focus from the decor view, then asks
     * the input method service to hide the keyboard for that window's token.
     */
    public void hideSoftInput() {
        if (this != null && this.getCurrentFocus() != null && this.getWindow() != null) {
            this.getWindow().getDecorView().clearFocus();
            InputMethodManager im = (InputMethodManager) this.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if(im != null) {
                im.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUriMessageId(this);
        intent = getIntent();

        if(intent!=null){
            // A missing "notifactions" extra defaults to false, so isPushActivity stays null for
            // normal launches.
            boolean isPush = intent.getBooleanExtra("notifactions",false);
            if (isPush) {
                isPushActivity = getClass().getSimpleName();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.finish();
    }

    public void onBackHomePressed() {
        Intent intent = new Intent(ACTION_BACK_HOME);
        sendBroadcast(intent);
    }
    /**
     * Writes under file "push_urimesgId", key "mesgId"; getUriMessageId reads the same pair and
     * returns an empty string when nothing was stored.
     */
    public static void setUriMsgId(Context context,String urimessageId){
        MFPreferencesUtils.setPreferences(context, "push_urimesgId", "mesgId", urimessageId);

    }
    public static String getUriMessageId(Context context){
        return MFPreferencesUtils.getPreference(context,"push_urimesgId","mesgId","");
    }

}
