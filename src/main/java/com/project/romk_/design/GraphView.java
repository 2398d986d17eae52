/*
 * Draws a scrolling area chart of CPU usage samples. Each constructor creates an empty sample list
 * and starts a timer. Once a second the timer reads usage text from a newly built CpuMonitor,
 * scales it, appends it and requests a redraw. onDraw, on the UI thread, turns the list into
 * filled shapes that end at the right edge, then drops the oldest samples. Both sides lock the
 * view while changing the list, and detaching from the window stops the timer.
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GraphView extends View {

    private Paint fillPaint;
    private Paint strokePaint;
    private Path path;
    private Timer timer;
    /**
     * Scaled samples, oldest first. They are appended on the timer thread and trimmed in onDraw,
     * and both changes hold the view's lock.
     */
    ArrayList<Integer> values;
	
	public GraphView(Context context) {
		super(context);
        fillPaint = new Paint();
        strokePaint = new Paint();
        path = new Path();
        values = new ArrayList<Integer>();
        initPaints();
	}

    public GraphView(Context context, AttributeSet attrs){
        super(context, attrs);
        fillPaint = new Paint();
        strokePaint = new Paint();
        path = new Path();
        values = new ArrayList<Integer>();
        initPaints();
    }

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        fillPaint = new Paint();
        strokePaint = new Paint();
        path = new Path();
        values = new ArrayList<Integer>();
        initPaints();
    }

    /**
     * Converts dp to pixels as densityDpi / 160 * dp, rounded to a whole pixel: at 480 dpi, 28 dp
     * gives 84.0.
     */
    private static float dpToPx(float dp) {
        return Math.round(Resources.getSystem().getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT * dp);
    }

    private void initPaints(){
        fillPaint.setColor(Color.parseColor("#aaffff00"));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.parseColor("#ffffff"));
        strokePaint.setStrokeWidth(3);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Each constructor creates the list empty just before calling this, so the branch always
        // runs and each view gets its own timer.
        if (values.isEmpty()) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    CpuMonitor cpuInfo = new CpuMonitor.CpuMonitorBuilder().build(getContext());
                    String usage = cpuInfo.getUsageText();
                    int intUsage;
                    if (!usage.equals("")) {
                        intUsage = Integer.parseInt(usage);
                    } else {
                        intUsage = 0;
                    }
                    // Samples are added only while 11 or fewer are held; onDraw trims back to 10,
                    // so the next tick adds one again. The list is shared with onDraw on the UI
                    // thread, so both hold the view's lock.
                    synchronized (GraphView.this) {
                        if (values.size() <= 10) {
                            // Subtracting a tenth with integer division maps 0..100 onto 0..90,
                            // the baseline height in dp: 50 becomes 45 and 100 becomes 90.
                            values.add(intUsage - intUsage/10);
                        }
                    }
                    postInvalidate();
                }
            };
            // The first tick runs at once, then every 1000 ms on the timer's own thread, which is
            // why the task uses postInvalidate.
            timer.scheduleAtFixedRate(task, 0L, 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A cancelled Timer cannot be rescheduled and the timer is made only in the constructors,
        // so a reattached view gets no new samples.
        timer.cancel();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, fillPaint);
        Path vertical;

        float barWidth = dpToPx(28);
        float baseline = dpToPx(90);
        float interval = dpToPx(0.25f);
        float offset = dpToPx(0);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.ADD);

        if (values.size() > 0) {
            float y1 = baseline - offset;
            float x1 = 0;
            for (int i = 0; i < values.size() && i <= 10; i++) {

                // x1 holds the previous index between turns, so each shape spans from the previous
                // sample's x to this one's. With 3 samples, width 300 and 28 px bars, the shapes
                // run 244–244, 244–272 and 272–300.
                x1 = getWidth() - ((values.size() - x1 - 1) * barWidth);
                y1 = baseline - (offset);

                float x2 = getWidth() - ((values.size() - i - 1) * barWidth);
                float y2 = baseline - dpToPx(values.get(i) - interval);

                vertical = new Path();
                vertical.moveTo(x1, y1);
                vertical.lineTo(x2, y2);
                vertical.lineTo(x2, baseline);
                vertical.lineTo(x1, baseline);
                vertical.lineTo(x1, y1);
                vertical.close();
                canvas.drawPath(vertical, fillPaint);
                x1 = i;
                // Carries this sample's height over as the next shape's left height; the first
                // shape starts at the baseline because offset begins at 0.
                offset = dpToPx(values.get(i) - interval);
            }
            // Removing from the front drops the oldest samples, so the chart moves left by one bar
            // per tick.
            while (values.size() > 10) {
                values.remove(0);
            }
        }
    }
}
