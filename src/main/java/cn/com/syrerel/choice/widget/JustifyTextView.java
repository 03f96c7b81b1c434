/*
 * Draws the text itself so that each full line fills the view width. onDraw takes the lines
 * TextView's Layout has already broken and, for every line except a paragraph's last, spreads the
 * leftover width evenly between code points. Paragraph-ending lines are drawn left-aligned as they
 * are. Before a layout exists, drawing falls back to TextView.
 */
package cn.com.syrerel.choice.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的TextView：除段落最后一行外，每行把多出的宽度平均分到字符之间。
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        // The paint gets the current text colour and drawable state here because the text is drawn
        // directly rather than by super.onDraw.
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        String text = getText().toString();
        int left = getCompoundPaddingLeft();
        int top = getExtendedPaddingTop();
        float viewWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = text.substring(layout.getLineStart(i), layout.getLineEnd(i));
            float y = top + layout.getLineBaseline(i);
            // A line ends a paragraph if it is the last line or ends with a newline. Other lines
            // lose trailing whitespace so that the gap math counts only visible characters.
            boolean paragraphEnd = i == layout.getLineCount() - 1 || line.endsWith("\n");
            line = paragraphEnd ? line.replace("\n", "") : line.replaceAll("\\s+$", "");
            int count = line.codePointCount(0, line.length());
            // A single code point has no gap to stretch into, so it is drawn plainly too.
            if (paragraphEnd || count < 2) {
                canvas.drawText(line, left, y, paint);
                continue;
            }
            // Example: width 300 and a line measuring 270 with 4 code points give a gap of 30 / 3
            // = 10px after each of the first three.
            float gap = (viewWidth - paint.measureText(line)) / (count - 1);
            float x = left;
            int index = 0;
            while (index < line.length()) {
                // Stepping by code point keeps surrogate pairs, such as emoji, whole.
                int next = line.offsetByCodePoints(index, 1);
                String ch = line.substring(index, next);
                canvas.drawText(ch, x, y, paint);
                x += paint.measureText(ch) + gap;
                index = next;
            }
        }
    }
}
