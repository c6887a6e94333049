/*
 * Draws a translucent bar behind the button text whose width follows the download progress, with
 * an optional outline. Each setter stores its value and calls invalidate, and onDraw picks the
 * fill from state.
 */
package com.sytanix.changsha.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** Download button: its text over a fill for the progress. State 0 idle, 1 downloading, 2 paused, 3 done. */
public class DownloadProgressButton extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showBorder;
    private int state;
    /**
     * Percent from 0 to 100, used only for states other than 0 and 3.
     */
    private float progress;

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        paint.setColor(0xFF1E88E5);
        paint.setStrokeWidth(2);
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Done always fills fully and idle never fills, whatever progress holds. For example,
        // state 1 with progress 40 on a 200 px button fills 80 px.
        float filled = state == 3 ? 100 : state == 0 ? 0 : progress;
        paint.setAlpha(80);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, getWidth() * filled / 100, getHeight(), paint);
        if (showBorder) {
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.STROKE);
            // Inset by one pixel so the 2 px stroke, centred on the edge, stays inside the view.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
        }
        // super.onDraw runs last so the text is painted over the bar.
        super.onDraw(canvas);
    }
}
