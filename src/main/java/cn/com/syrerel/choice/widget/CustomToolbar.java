/*
 * Builds a top bar entirely in code from four children placed by RelativeLayout rules. A left icon
 * button sits at the left edge, a home text button sits just right of it, a title is centred on
 * the whole bar, and a text button sits at the right edge. Setters return this so calls can be
 * chained. Getters expose the child views, for example for click listeners or visibility changes
 * this class does not offer.
 */
package cn.com.syrerel.choice.widget;

import cn.com.syrerel.choice.R;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 页面顶部导航条：左边返回按钮、回首页按钮，中间标题，右边文字按钮。
 * 按钮默认隐藏，用 showLeftButton / setRightTextView 显示。
 */
public class CustomToolbar extends RelativeLayout {

    private LinearLayout leftButton;
    private ImageView leftImage;
    private TextView backHomeButton;
    private TextView titleView;
    private TextView rightTextView;

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One horizontal padding is shared by the buttons: 12 dp, which is 24 px at density 2.
        int padding = dp(12);
        setMinimumHeight(dp(48));

        leftButton = new LinearLayout(context);
        // The id is required because the home button's RIGHT_OF rule anchors to it; without an id
        // that rule has nothing to refer to.
        leftButton.setId(R.id.btn_left);
        leftButton.setGravity(Gravity.CENTER_VERTICAL);
        leftButton.setPadding(padding, 0, padding, 0);
        leftImage = new ImageView(context);
        leftButton.addView(leftImage);
        leftButton.setVisibility(GONE);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        addView(leftButton, leftLp);

        backHomeButton = new TextView(context);
        backHomeButton.setText("首页");
        backHomeButton.setGravity(Gravity.CENTER);
        backHomeButton.setTextColor(Color.parseColor("#333333"));
        backHomeButton.setPadding(padding, 0, padding, 0);
        backHomeButton.setVisibility(GONE);
        LayoutParams homeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Keeps the home button directly after the left button, not at the bar's edge.
        homeLp.addRule(RIGHT_OF, leftButton.getId());
        addView(backHomeButton, homeLp);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Centred on the full bar width whichever side buttons are visible, so the title stays in
        // place when buttons appear.
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleView, titleLp);

        rightTextView = new TextView(context);
        rightTextView.setId(R.id.tv_right);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setTextColor(Color.parseColor("#333333"));
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTextView.setPadding(padding, 0, padding, 0);
        rightTextView.setVisibility(GONE);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightTextView, rightLp);
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel, the same way as DisplayUtils.convertDIP2PX.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 显示左边按钮，图标为resId
     */
    public CustomToolbar showLeftButton(int resId) {
        // Calling it again only swaps the icon; nothing in this class hides the button again.
        leftImage.setImageResource(resId);
        leftButton.setVisibility(VISIBLE);
        return this;
    }

    public CustomToolbar setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * 标题字号，单位sp
     */
    public CustomToolbar setTitleTextSize(int size) {
        // size is read as sp, like the 18 sp default set in the constructor.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public CustomToolbar setRightTextView(String text) {
        rightTextView.setText(text);
        // Setting text also reveals the button; this class has no method to hide it again.
        rightTextView.setVisibility(VISIBLE);
        return this;
    }

    public LinearLayout getLeftButton() {
        return leftButton;
    }

    public TextView getBackHomeButton() {
        // No method here shows this button, so callers must use this getter to make it visible.
        return backHomeButton;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }
}
