/*
 * Draws a horizontal bar whose filled length shows used memory. Each constructor starts a timer
 * that posts a redraw every second from its own thread. Each onDraw asks the MemoryReader for the
 * free percentage and turns it into an empty gap at the right. It then fills a rectangle from the
 * left padding to the start of that gap. Detaching from the window cancels the timer.
 */
package com.project.romk_.design;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class RamView extends View {

    private Paint fillPaint;
    private Paint strokePaint;
    private Path path;
    private Timer timer;
    /**
     * These hold the width of the right-hand gap in dp and in pixels, plus the padding; all three
     * are rewritten at the start of every draw.
     */
    int freeWidthDp;
    int freeWidthPx;
    int padding;
    MemoryReader ramInfo;

    public RamView(Context context) {
        super(context);
        fillPaint = new Paint();
        strokePaint = new Paint();
        path = new Path();
        ramInfo = new MemoryReader.Builder().build(getContext());
        initPaints();
    }

    public RamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint();
        strokePaint = new Paint();
        path = new Path();
        ramInfo = new MemoryReader.Builder().build(getContext());
        initPaints();
    }

    public RamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint = new Paint();
        strokePaint = new Paint();
        path = new Path();
        ramInfo = new MemoryReader.Builder().build(getContext());
        initPaints();
    }

    /**
     * Converts dp to pixels as the system densityDpi divided by 160, times dp, rounded to a whole
     * pixel.
     */
    private static float dpToPx(float dp) {
        return Math.round(Resources.getSystem().getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT * dp);
    }

    private void initPaints(){
        fillPaint.setColor(Color.parseColor("#aaffff00"));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.parseColor("#ffffff"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // The task only schedules a redraw; the memory reading happens in onDraw on the UI
                // thread.
                postInvalidate();
            }
        };
        timer.scheduleAtFixedRate(task, 0L, 1000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This stops the once-a-second redraws. The timer is made only in the constructors, so it
        // does not restart if the view is attached again.
        timer.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, fillPaint);
        
        // The empty part at the right is the available share, so the filled part is the used
        // share.
        freeWidthDp = Math.round(getWidth() * Integer.valueOf(ramInfo.percentFree()) / 100f
                / Resources.getSystem().getDisplayMetrics().density);
        // Read on every draw, so a new freeWidthDp shows on the next frame; at 0 the shape reaches
        // the right edge.
        freeWidthPx = (int) dpToPx(freeWidthDp);
        padding = (int) dpToPx(2);
        
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.ADD);

        // With width 1080, density 3 and 25 percent free: 1080*25/100 = 270 px, which is 90 dp and
        // back to 270 px. Padding is 6 px, so the bar runs from x 6 to 810.
        int x1 = padding;
        // The right edge stops freeWidthPx short of the view width and gets no padding of its own.
        int x2 = getWidth() - freeWidthPx;
        int y1 = padding;
        int y2 = getHeight() - padding;

        Path bar = new Path();
        bar.moveTo(x1, y1);
        bar.lineTo(x2, y1);
        bar.lineTo(x2, y2);
        bar.lineTo(x1, y2);
        bar.lineTo(x1, y1);
        bar.close();
        canvas.drawPath(bar, fillPaint);
    }
}
