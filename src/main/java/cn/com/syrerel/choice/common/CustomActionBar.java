/*
 * Builds a reusable action bar view by inflating actionbar_base into itself and caching its back
 * button and two inner containers. Callers can show or hide the whole bar, swap its entire
 * content, or append views to the content area. The back button starts hidden and stays hidden
 * until showActionBarBack() is called.
 */
package cn.com.syrerel.choice.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.syrerel.choice.R;

/**
 * 自定义actionbar
 *
 */
@SuppressLint("NewApi")
public class CustomActionBar extends LinearLayout {

    /**
     * Returns the button looked up in initialize(); it is non-null after construction as long as
     * actionbar_base contains btn_back.
     */
    public Button getActionBack() {
        return btn_back;
    }

    private Button btn_back;
    private Context mContext;

    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyle) {
        // Both shorter constructors end up here. The context must be an Activity, because its
        // layout inflater is used to inflate actionbar_base into this view before initialize()
        // looks up the children.
        super(context, attrs, defStyle);
        ((Activity) context).getLayoutInflater().inflate(R.layout.actionbar_base, this);
        mContext = context;
        initialize();
    }

    public void showActionBarBack() {
        btn_back.setVisibility(VISIBLE);
    }


    public void showActionBar() {
        ll_actionbar.setVisibility(View.VISIBLE);
    }


    public void hideActionBar() {
        ll_actionbar.setVisibility(View.GONE);
    }


    public void setActionBar(View actionBar) {
        // Clears all existing children first, so the passed view becomes the only content of
        // ll_actionbar.
        ll_actionbar.removeAllViews();
        ll_actionbar.addView(actionBar);
    }

    public void setActionBarRightArea(View rightArea) {
        // Appends without clearing, so repeated calls stack views side by side.
        ll_actionbarcontent.addView(rightArea);
    }

    public void setActionBarRightArea(int layoutResID) {
        // Inflated without a parent, so the view is added with the container's default layout
        // params.
        View view = LayoutInflater.from(mContext).inflate(layoutResID, null);
        ll_actionbarcontent.addView(view);
    }

    private void initialize() {
        ll_actionbar = (LinearLayout) findViewById(R.id.ll_actionbar);
        btn_back = (Button) findViewById(R.id.btn_back);
        ll_actionbarcontent = (LinearLayout) findViewById(R.id.ll_actionbarcontent);
        btn_back.setVisibility(View.GONE);

    }

    private LinearLayout ll_actionbar;
    private LinearLayout ll_actionbarcontent;

}
