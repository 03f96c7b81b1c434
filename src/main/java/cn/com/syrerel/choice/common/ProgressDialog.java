/*
 * Builds a loading dialog entirely in code. A centred vertical layout on a rounded, translucent
 * black background holds an indeterminate spinner above a white text line. It is shown with the
 * R.style.dialog theme and is not closed by outside touches.
 */
package cn.com.syrerel.choice.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.utils.DisplayUtils;

/**
 * 加载中对话框：半透明圆角底上一个转圈和一行文字
 */
public class ProgressDialog extends Dialog {

    /**
     * The public constructor uses the default loading text; subclasses pass their own text through
     * the protected one.
     */
    public ProgressDialog(Activity activity) {
        this(activity, "加载中...");
    }

    protected ProgressDialog(Activity activity, String message) {
        super(activity, R.style.dialog);
        // One padding value is applied to all four sides of the content.
        int padding = DisplayUtils.convertDIP2PX(activity, 20);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        // ARGB colour: an alpha of 0xB3 (179 of 255) gives black at about 70% opacity.
        bg.setColor(Color.parseColor("#B3000000"));
        bg.setCornerRadius(DisplayUtils.convertDIP2PX(activity, 8));
        content.setBackgroundDrawable(bg);

        ProgressBar progressBar = new ProgressBar(activity);
        content.addView(progressBar);

        TextView tv_message = new TextView(activity);
        tv_message.setText(message);
        tv_message.setTextColor(Color.WHITE);
        // With one argument, setTextSize uses sp, so the text follows the user's font-size
        // setting.
        tv_message.setTextSize(14);
        tv_message.setPadding(0, DisplayUtils.convertDIP2PX(activity, 10), 0, 0);
        content.addView(tv_message);

        setContentView(content);
        // Only outside touches are blocked; the dialog stays cancelable, so the back key can still
        // close it.
        setCanceledOnTouchOutside(false);
    }
}
