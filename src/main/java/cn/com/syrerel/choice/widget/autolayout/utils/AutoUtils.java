/*
 * Rescales a freshly inflated view tree to fit the screen. autoSize takes the device's shorter
 * side in dp and divides it by a 360dp design width. scaleView then walks the tree, multiplying
 * fixed layout sizes, margins and padding by that factor. The factor is applied to whatever values
 * are present, so calling this twice on the same view scales it twice.
 */
package cn.com.syrerel.choice.widget.autolayout.utils;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕适配：布局按 360dp 宽的屏幕设计，按实际屏幕宽度等比缩放固定的宽高、边距和内边距。
 */
public class AutoUtils {

    private static final float DESIGN_WIDTH_DP = 360f;

    /**
     * 缩放view及其子view，每个view只能调用一次（新建的条目）
     */
    public static void autoSize(View view) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Using the shorter side keeps the scale the same in landscape. Example: 1080x1920px at
        // density 3 gives 360dp and scale 1, so nothing changes; at density 2.625 the width is
        // about 411dp and the scale about 1.14.
        float widthDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        float scale = widthDp / DESIGN_WIDTH_DP;
        if (scale == 1f) {
            return;
        }
        scaleView(view, scale);
    }

    private static void scaleView(View view, float scale) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only positive sizes are scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative
            // and stay as they are.
            if (lp.width > 0) {
                lp.width = (int) (lp.width * scale);
            }
            if (lp.height > 0) {
                lp.height = (int) (lp.height * scale);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = (int) (mlp.leftMargin * scale);
                mlp.topMargin = (int) (mlp.topMargin * scale);
                mlp.rightMargin = (int) (mlp.rightMargin * scale);
                mlp.bottomMargin = (int) (mlp.bottomMargin * scale);
            }
            // Setting the params again makes the view request a new layout with the changed
            // values.
            view.setLayoutParams(lp);
        }
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are scaled with the same factor, depth first.
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleView(group.getChildAt(i), scale);
            }
        }
    }
}
