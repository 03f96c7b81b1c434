/*
 * Draws an upload overlay after the image itself. In the failed state a translucent mask covers
 * the whole view. Otherwise the mask covers the part below the uploaded fraction, and the
 * percentage is centered while it is under 100. setProgress and setFailStauts redraw through
 * postInvalidate, so they can be called from a background thread.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 上传进度遮罩：未上传的部分盖一层半透明黑色，中间显示百分比；失败时整张盖住
 */
public class ProcessImageView extends ImageView {

    private Paint maskPaint;
    private Paint textPaint;
    //0-100
    private int progress = 0;
    private boolean failStatus = false;

    public ProcessImageView(Context context) {
        this(context, null);
    }

    public ProcessImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProcessImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.parseColor("#80000000"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The failed state takes precedence: the stored progress is ignored and no text is drawn.
        if (failStatus) {
            canvas.drawRect(0, 0, width, height, maskPaint);
            return;
        }
        // The mask shrinks from the top as the upload advances.
        float uploadedHeight = height * progress / 100f;
        // Example: with a height of 200 and progress 30, the mask runs from y 60 to 200. At 100
        // nothing is covered.
        canvas.drawRect(0, uploadedHeight, width, height, maskPaint);
        if (progress < 100) {
            // ascent is negative and descent is positive, so subtracting their mean from the
            // center puts the glyphs in the vertical middle.
            float baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(progress + "%", width / 2f, baseline, textPaint);
        }
    }

    /**
     * 设置上传进度（0-100）并重绘
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    /**
     * 设置是否上传失败并重绘
     */
    public void setFailStauts(boolean failStatus) {
        this.failStatus = failStatus;
        postInvalidate();
    }

    public boolean getFailStatus() {
        return failStatus;
    }
}
