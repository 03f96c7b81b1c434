package cn.com.syrerel.choice.module.main.quote;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 翻页效果：当前页原大，两侧的页缩小到 MIN_SCALE，中间按距离线性过渡
 */
public class ScaleInTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        int height = page.getHeight();
        page.setPivotY(height / 2f);
        if (position < -1 || position > 1) {
            // Pages beyond the neighbours stay at the smallest size, anchored toward the centre.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            page.setPivotX(position < 0 ? width : 0);
        } else {
            // position 0 is the centred page; -1 and 1 are the pages one step left and right.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            // Pivot on the edge facing the centre, so side pages shrink toward the current page.
            page.setPivotX(width * (1 - position) / 2f);
        }
    }
}
