/*
 * Draws the used share of internal or external storage as an arc, choosing the volume by the
 * view's id. init styles the paints and starts a timer that every 3 seconds asks for a redraw.
 * Each onDraw then reads fresh byte totals and draws an arc starting from the top. The external
 * view does nothing while no external storage is present, and the timer stops when the view is
 * detached.
 */
package com.project.romk_.design;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StorageView extends View {
    private Paint usedPaint = new Paint();
    private Paint freePaint = new Paint();
    private Path basePath = new Path();
    private Timer timer;

    ArrayList<Integer> values = new ArrayList<Integer>();
    /**
     * A 38 dp stroke. Since it is a field initializer, it is computed before init runs.
     */
    int strokeWidth = (int)dpToPx(38);

    public StorageView(Context context) {
        super(context);
        init();
    }

    public StorageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public StorageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Scales by densityDpi over 160 and rounds. For example, 38 dp at 420 dpi is 99.75, which
     * rounds to 100 px.
     */
    private static float dpToPx(float dp) {
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    private void init() {
        // The id comes from the inflated XML attributes during the super constructor, so it is
        // already set here. For the external view without storage, neither paint is styled and no
        // timer starts.
        if(this.getId() != R.id.extStorageView
                || new StorageInfo.StorageInfoBuilder().build(getContext()).hasExternal()) {
            // An ARGB hex value: a partly transparent fill for the used arc.
            usedPaint.setColor(Color.parseColor("#aaffff00"));
            usedPaint.setAntiAlias(true);
            usedPaint.setStyle(Paint.Style.STROKE);
            usedPaint.setStrokeWidth(strokeWidth);

            freePaint.setColor(Color.parseColor("#ffffff"));
            freePaint.setAntiAlias(true);
            freePaint.setStyle(Paint.Style.STROKE);

            // init runs only from the constructors, while the list is still empty, so this branch
            // always starts the timer.
            if(values.isEmpty()) {
                timer = new Timer();
                timer.scheduleAtFixedRate(
                        new TimerTask() {
                            public void run() {
                                values.clear();
                                // The task runs on the timer thread, so it uses postInvalidate
                                // rather than invalidate.
                                StorageView.this.postInvalidate();
                            }
                        },
                        0, 3 * 1000
                );
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The external view without external storage started no timer.
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(basePath, usedPaint);

        int inset = (int)dpToPx(1);
        // Builds the arc bounds from the view size. For example, a 300×300 view with a 3 px inset
        // gives a rectangle from about 49.6 to 250 on both axes.
        float left = (getWidth() / 5.7f) - inset;
        float top = (getWidth() / 5.7f) - inset;
        float right = getHeight() / 1.20f;
        float bottom = getHeight() / 1.20f;

        RectF rect = new RectF(left, top, right, bottom);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.ADD);

        StorageInfo.StorageInfoBuilder storageInfoBuilder = new StorageInfo.StorageInfoBuilder();
        // Figures are requested in bytes so they parse as whole numbers with Long.valueOf.
        storageInfoBuilder.format = MemoryValue.SizeUnit.BYTES;
        StorageInfo storageInfo = storageInfoBuilder.build(getContext());
        Long total = 0L;
        Long free = 0L;
        switch (getId()) {
            case R.id.intStorageView:
                total = Long.valueOf(storageInfo.internalTotal());
                free = Long.valueOf(storageInfo.internalAvailable());
                break;
            case R.id.extStorageView:
                if(storageInfo.hasExternal()) {
                    total = Long.valueOf(storageInfo.externalTotal());
                    free = Long.valueOf(storageInfo.externalAvailable());
                }
                break;
        }
        // A total of 0 means an unknown id or missing external storage, so no arc is drawn.
        if(total != 0) {
            // The sweep angle uses long arithmetic: used × 360 ÷ total. For example, a 64 GB total
            // with 16 GB free gives 270 degrees.
            int sweepAngle = Math.round(((total - free) * 360) / total);
            Path path = new Path();
            // Starts at -90 degrees, the top of the oval, and sweeps clockwise.
            path.arcTo(rect, -90, sweepAngle);
            canvas.drawPath(path, usedPaint);
        }
    }
}
