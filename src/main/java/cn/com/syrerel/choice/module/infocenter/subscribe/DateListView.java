/*
 * Draws a pinned section header over a pull-to-refresh list after the normal children are drawn.
 * On each draw it finds the nearest String item at or above the first visible position, then has
 * the adapter build that header or rebind it into the cached pinnedView. It sizes the header to
 * the list's inner width and draws it at the top. When the next header row comes within the
 * header's height, the pinned header is shifted up by the overlap. The pinned view is never added
 * as a child: it is only drawn onto the list's canvas.
 */
package cn.com.syrerel.choice.module.infocenter.subscribe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

/**
 * 分组列表：适配器里的 String 条目是分组头（日期、字母），其余是内容。
 * 滚动时把当前分组的头固定在列表顶部，下一个分组头到达时把它顶上去。
 * 固定头由适配器自己的 getView 画出，所以样式与列表里的分组头一致。
 */
public class DateListView extends PullToRefreshListView {

    /**
     * Passed back to the adapter as convertView on the next draw, so the same view is rebound
     * rather than inflated again. It is null until the first pin.
     */
    private View pinnedView;
    private boolean shadowVisible = true;
    private GradientDrawable shadowDrawable;
    private int shadowHeight;

    public DateListView(Context context) {
        this(context, null);
    }

    public DateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fades from a translucent black at the top to fully transparent below the pinned header.
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x33000000, 0x00000000});
        // 4 dp turned into pixels, so a density of 2.0 gives 8 px. The cast truncates any
        // fraction.
        shadowHeight = (int) (4 * getResources().getDisplayMetrics().density);
    }

    /**
     * 固定分组头下方是否显示阴影
     */
    public void setShadowVisible(boolean visible) {
        this.shadowVisible = visible;
        // Asks for a redraw so the next dispatchDraw uses the new setting.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the pinned header paints over them.
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        // The child check also guards getChildAt(0) further down.
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int sectionPosition = findSectionPosition(adapter, first);
        // When no header comes at or before the first visible row, for example when the list opens
        // with content rows, nothing is pinned.
        if (sectionPosition < 0) {
            return;
        }
        // The header already sits at the top in place, so nothing needs pinning.
        if (sectionPosition == first && getChildAt(0).getTop() >= getPaddingTop()) {
            return;
        }
        // The previous pinned view is always a header row, so the adapter can rebind it.
        View view = adapter.getView(sectionPosition, pinnedView, this);
        pinnedView = view;
        measurePinnedView(view);

        // The next header pushes the pinned one up as it reaches it.
        int offset = 0;
        int pinnedHeight = view.getMeasuredHeight();
        // Only the first header below the top row is checked. Example: with a pinned height of 60
        // and the next header's top at 40, offset becomes -20, so the pinned header is drawn 20 px
        // higher. At 60 or more the offset stays 0.
        for (int i = 1; i < getChildCount(); i++) {
            if (isSection(adapter, first + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < pinnedHeight) {
                    offset = top - pinnedHeight;
                }
                break;
            }
        }

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        // The clip covers the header plus the shadow strip when the shadow is shown, so nothing
        // else drawn by the view spills onto the list.
        canvas.clipRect(0, 0, view.getWidth(), pinnedHeight + (shadowVisible ? shadowHeight : 0));
        drawChild(canvas, view, getDrawingTime());
        if (shadowVisible) {
            shadowDrawable.setBounds(0, pinnedHeight, view.getWidth(), pinnedHeight + shadowHeight);
            shadowDrawable.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Measures the detached header as the list would. The width is exactly the list's width minus
     * its padding. The height is exact only for a fixed positive layout height, because
     * MATCH_PARENT and WRAP_CONTENT are negative. Otherwise the height is UNSPECIFIED, and the
     * header takes its content height. Laying it out at the origin lets the canvas translate alone
     * place it.
     */
    private void measurePinnedView(View view) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int heightSpec;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * 从 position 往前找最近的分组头，没有时返回-1
     */
    private int findSectionPosition(ListAdapter adapter, int position) {
        // A linear scan backwards, so the cost grows with the distance to the previous header.
        for (int i = position; i >= 0; i--) {
            if (isSection(adapter, i)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isSection(ListAdapter adapter, int position) {
        // The bounds check keeps getItem from running past the adapter's end when a visible row
        // has no adapter item there.
        return position < adapter.getCount() && adapter.getItem(position) instanceof String;
    }
}
