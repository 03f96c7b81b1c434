/*
 * Shows one hint line whose text and visibility follow an int state. PullToRefreshListView reads
 * getState to decide whether a load may start. The footer starts HIDDEN and takes no height.
 */
package cn.com.syrerel.choice.widget.refreshlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表底部的加载更多视图：一个提示文字，按状态切换内容。
 */
public class PullToRefreshListViewFooter extends LinearLayout {

    /** 可加载（点击或滑到底部加载更多） */
    public static final int STATE_NORMAL = 0;
    /** 正在加载 */
    public static final int STATE_LOADING = 1;
    /** 没有更多数据 */
    public static final int STATE_NO_MORE = 2;
    /** 隐藏 */
    public static final int STATE_HIDDEN = 3;

    private TextView hintView;
    /**
     * Text shown in LOADING; setText replaces it and shows it at once if a load is already
     * running.
     */
    private String loadingText = "正在加载…";
    private int state = STATE_HIDDEN;

    public PullToRefreshListViewFooter(Context context) {
        this(context, null);
    }

    public PullToRefreshListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintView.setTextColor(Color.parseColor("#999999"));
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        // The 48dp height is fixed on the text, so this layout is 48dp tall while the text is
        // visible.
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setState(STATE_HIDDEN);
    }

    /**
     * 设置加载中显示的文字
     */
    public void setText(String text) {
        loadingText = text;
        if (state == STATE_LOADING) {
            hintView.setText(loadingText);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // The state is stored even for values outside the four constants; those values change no
        // text.
        this.state = state;
        switch (state) {
            case STATE_NORMAL:
                hintView.setText("查看更多");
                break;
            case STATE_LOADING:
                hintView.setText(loadingText);
                break;
            case STATE_NO_MORE:
                hintView.setText("没有更多了");
                break;
            // HIDDEN and any other value keep the previous text; only HIDDEN hides it, below.
            default:
                break;
        }
        // 列表中的 GONE 子视图仍会占位，所以隐藏的是里面的文字，外层高度随之为 0
        hintView.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
    }
}
