/*
 * A horizontal LinearLayout with only the code constructor, so layout XML cannot inflate it.
 */
package cn.com.syrerel.choice.widget.pageindicator;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 标签指示器里放标签的横向布局
 */
public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
