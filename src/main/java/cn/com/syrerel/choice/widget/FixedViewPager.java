/*
 * A ViewPager whose touch handling can be switched on and off by setCanSilde. While it is off,
 * both the intercept and touch overrides return false, so swipes never reach the paging logic.
 * Code calls such as setCurrentItem are not affected.
 */
package cn.com.syrerel.choice.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手势左右滑动的ViewPager，默认不能滑动，setCanSilde(true) 后可以滑动。
 */
public class FixedViewPager extends ViewPager {

    /**
     * False by default, so swiping stays off until something enables it.
     */
    private boolean canSilde = false;

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSilde(boolean canSilde) {
        this.canSilde = canSilde;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so super is not even called while disabled, and child views get
        // every touch.
        return canSilde && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canSilde && super.onTouchEvent(ev);
    }
}
