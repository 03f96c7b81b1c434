/*
 * A RecyclerView subclass with no added behaviour; its three constructors only forward their
 * arguments, so it can be built in code or inflated from XML with attributes and a style.
 */
package cn.com.syrerel.choice.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecyclerPagerIndicatorImpl extends RecyclerView {
    public RecyclerPagerIndicatorImpl(Context context) {
        super(context);
    }

    public RecyclerPagerIndicatorImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerPagerIndicatorImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
