/*
 * Base for view helpers that are not Android views themselves. Subclasses assign the view field,
 * and the base adds layout defaults, visibility toggling tied to onResume and onPause, and an
 * added flag.
 */
package cn.com.syrerel.choice.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 自定义view的基类
 */
public abstract class BaseView implements ImplBaseView{

    protected Context mContext;
    protected Activity mActivity;
    protected View view;
    protected boolean isAdded;
    public BaseView() {

    }

    public BaseView(Context mContext, Activity mActivity) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.isAdded = false;
        // These hooks run before the subclass constructor body and its field initializers, so they
        // must not rely on subclass fields.
        findViewById();
        setListener();
        init();

    }

    public View getView() {
        // view must already have been assigned by a hook; a view without layout params gets
        // match-parent params.
        if (view.getLayoutParams() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
        }
        return view;
    }

    public View findViewById(int mId) {
        return view.findViewById(mId);
    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void show() {
        view.setVisibility(View.VISIBLE);
        onResume();
    }

    public void hide() {
        view.setVisibility(View.INVISIBLE);
        onPause();
    }

    public boolean isAdded() {
        // Returns false whenever mActivity is null, as after the no-argument constructor, even
        // after setAdded has been called.
        if (mActivity != null && isAdded) {
            return true;
        } else {
            return false;
        }
    }

    public void setAdded() {
        isAdded = true;
    }

}
