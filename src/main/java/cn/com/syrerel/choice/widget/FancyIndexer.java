/*
 * A vertical letter index drawn directly on a canvas. setParams supplies the letters, the paddings
 * and an optional FixedViewPager, then redraws. onDraw splits the height between the paddings into
 * equal slots, one per letter, and highlights the chosen one. Touches map the y coordinate to a
 * slot. The listener is told each time the slot changes and once on release with the last letter.
 * During a touch the pager's swiping is turned off, and on release it is turned on.
 */
package cn.com.syrerel.choice.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条：竖排显示字母，手指按下或滑动到某个字母时回调。
 * 触摸期间禁止外层ViewPager左右滑动。
 */
public class FancyIndexer extends View {

    /**
     * Starts empty, so drawing and touch handling do nothing until setParams runs.
     */
    private String[] letters = new String[0];
    private FixedViewPager viewPager;
    private OnTouchLetterChangedListener onTouchLetterChangedListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter is highlighted; otherwise it is an index into letters.
     */
    private int choose = -1;
    /**
     * Stored in pixels, converted from the dp passed to setParams.
     */
    private int topPadding;
    private int bottomPadding;

    public FancyIndexer(Context context) {
        this(context, null);
    }

    public FancyIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 sp converted to pixels for the current display.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * @param letters       要显示的字母
     * @param viewPager     触摸索引时禁止滑动的ViewPager
     * @param topPadding    字母区上边距，dp
     * @param bottomPadding 字母区下边距，dp
     */
    public void setParams(String[] letters, FixedViewPager viewPager, int topPadding, int bottomPadding) {
        this.letters = letters;
        this.viewPager = viewPager;
        float density = getResources().getDisplayMetrics().density;
        // Truncates rather than rounds: 5 dp at density 1.5 is 7.5, stored as 7 px.
        this.topPadding = (int) (topPadding * density);
        this.bottomPadding = (int) (bottomPadding * density);
        // New letters clear any old highlight, so the index cannot point past the new array.
        choose = -1;
        invalidate();
    }

    public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
        this.onTouchLetterChangedListener = listener;
    }

    private float getItemHeight() {
        // Example: height 520 px, paddings of 10 px each, 26 letters gives 500 / 26 ≈ 19.23 px per
        // slot.
        return letters.length == 0 ? 0 : (getHeight() - topPadding - bottomPadding) / (float) letters.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#ED3345") : Color.parseColor("#999999"));
            float centerY = topPadding + itemHeight * i + itemHeight / 2;
            // Font ascent is negative, so subtracting half of ascent plus descent moves the
            // baseline until the glyph is centred vertically on the slot centre.
            canvas.drawText(letters[i], getWidth() / 2f, centerY - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it goes on to views beneath.
        if (letters.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (viewPager != null) {
                    // Set again on every move; harmless, and it keeps the pager from taking the
                    // gesture.
                    viewPager.setCanSilde(false);
                }
                // With the example slots, y = 110 gives (110 − 10) / 19.23 ≈ 5.2, so index 5. The
                // clamp below maps touches above the first slot to 0 and below the last slot to
                // the last letter.
                int index = (int) ((event.getY() - topPadding) / getItemHeight());
                index = Math.max(0, Math.min(letters.length - 1, index));
                // Reports only on a change, so moving within one slot does not repeat the
                // callback.
                if (index != choose) {
                    choose = index;
                    invalidate();
                    if (onTouchLetterChangedListener != null) {
                        onTouchLetterChangedListener.onTouchLetterChanged(letters[index], index);
                    }
                }
                // Consuming DOWN is what makes this view receive the following MOVE and UP events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (viewPager != null) {
                    // Turns swiping on after every touch, even if the pager had it off before;
                    // FixedViewPager itself starts with it off.
                    viewPager.setCanSilde(true);
                }
                // Skipped when no slot was ever chosen, so letters[-1] is never read.
                if (choose >= 0 && onTouchLetterChangedListener != null) {
                    onTouchLetterChangedListener.onTouchActionUp(letters[choose]);
                }
                choose = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Both callbacks run on the touch-event thread from onTouchEvent.
     */
    public interface OnTouchLetterChangedListener {
        /**
         * @param letter   触摸到的字母
         * @param position 字母在索引中的位置
         */
        void onTouchLetterChanged(String letter, int position);

        /**
         * 手指离开索引条，letter 是最后触摸的字母
         */
        void onTouchActionUp(String letter);
    }
}
