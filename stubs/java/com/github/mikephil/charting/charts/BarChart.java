// Stand-in for MPAndroidChart 3.x BarChart: holds what the app sets and draws plain bars, the left grid,
// the x labels and, for a tapped bar, its highlight and marker. It does not zoom or scroll.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Scales the bars into a padded content box that prepare recomputes before each draw and each tap;
 * animateY scales bar heights through phaseY.
 */
public class BarChart extends View {
    /**
     * Description and legend are never drawn here, whatever their switch; the library draws both
     * when enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis is never drawn here; the library shows it by default.
     */
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float[] extraOffsets = new float[4];
    private boolean scaleEnabled = true;
    private boolean drawBorders;
    private MarkerView marker;
    private BarData data;
    private Highlight highlight;
    private float phaseY = 1f;
    private float xMin, xMax, yMin, yMax;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** Extra space in dp around the drawing area. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public BarData getData() {
        return data;
    }

    /** New data drops the highlight of the old. */
    public void setData(BarData data) {
        this.data = data;
        highlight = null;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    /** Grows the bars from the bottom over durationMillis. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Recomputes the value ranges and the drawing area; false when there is nothing to draw. */
    private boolean prepare() {
        if (data == null) return false;
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        float highest = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; set != null && i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                highest = Math.max(highest, e.getY());
            }
        }
        if (xMin > xMax) return false;
        xMin -= 0.5f;
        xMax += 0.5f;
        yMin = axisLeft.getAxisMinimum();
        // With no maximum set, the tallest bar reaches the top edge; the library adds 10% space
        // above by default.
        yMax = Float.isNaN(axisLeft.getAxisMaximum()) ? highest : axisLeft.getAxisMaximum();
        if (yMax <= yMin) yMax = yMin + 1f;
        float density = getResources().getDisplayMetrics().density;
        float labels = xAxis.isEnabled() ? paint.getTextSize() * 2.5f : 0f;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        content.set(getPaddingLeft() + extraOffsets[0] * density,
                getPaddingTop() + extraOffsets[1] * density + (bottom ? 0f : labels),
                getWidth() - getPaddingRight() - extraOffsets[2] * density,
                getHeight() - getPaddingBottom() - extraOffsets[3] * density - (bottom ? labels : 0f));
        return content.width() > 0 && content.height() > 0;
    }

    private float xPx(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float yPx(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!prepare()) return;
        paint.setStrokeWidth(1f);
        // Only grid lines are drawn, with no value labels, unlike the library's left axis.
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled() && axisLeft.getLabelCount() > 1) {
            paint.setColor(axisLeft.getGridColor());
            paint.setPathEffect(axisLeft.getGridDashPathEffect());
            for (int i = 0; i < axisLeft.getLabelCount(); i++) {
                float y = content.bottom - content.height() * i / (axisLeft.getLabelCount() - 1);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setPathEffect(null);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawZeroLineEnabled() && yMin <= 0 && yMax >= 0) {
            paint.setColor(axisLeft.getZeroLineColor());
            canvas.drawLine(content.left, yPx(0f), content.right, yPx(0f), paint);
        }
        boolean labelsBelow = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(xAxis.getAxisLineWidth());
            float y = labelsBelow ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        float half = data.getBarWidth() / 2;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; set != null && i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                boolean lit = highlight != null && highlight.getX() == e.getX();
                paint.setColor(lit ? (set.getHighLightColor() & 0xffffff) | (set.getHighLightAlpha() << 24) : set.getColor());
                float top = yPx(Math.max(yMin, e.getY() * phaseY));
                canvas.drawRect(xPx(e.getX() - half), top, xPx(e.getX() + half), yPx(yMin), paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(Color.DKGRAY);
                    // Values print as Float.toString, so 5 shows as 5.0, not through a value
                    // formatter as in the library.
                    canvas.drawText(String.valueOf(e.getY()), xPx(e.getX()), top - paint.getTextSize() / 2, paint);
                }
                if (xAxis.isEnabled() && xAxis.getValueFormatter() != null && set == data.getDataSets().get(0)) {
                    paint.setColor(xAxis.getTextColor());
                    String[] lines = xAxis.getValueFormatter().getFormattedValue(e.getX(), xAxis).split("\n");
                    float y = (labelsBelow ? content.bottom : content.top - paint.getTextSize() * 2.5f) + paint.getTextSize() * 1.2f;
                    for (String line : lines) {
                        canvas.drawText(line, xPx(e.getX()), y, paint);
                        y += paint.getTextSize() * 1.2f;
                    }
                }
            }
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        if (highlight != null && marker != null) {
            marker.draw(canvas, xPx(highlight.getX()), yPx(highlight.getY() * phaseY));
        }
    }

    /** A tap highlights the bar of the first data set nearest to it and fills the marker with that bar. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || !prepare() || data.getDataSets().get(0) == null) return true;
        IBarDataSet set = data.getDataSets().get(0);
        float x = xMin + (event.getX() - content.left) / content.width() * (xMax - xMin);
        BarEntry nearest = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) nearest = e;
        }
        if (nearest != null) {
            // Tapping the same bar again keeps it highlighted here; the library clears the
            // highlight on a repeat tap.
            highlight = new Highlight(nearest.getX(), nearest.getY());
            if (marker != null) marker.refreshContent(nearest, highlight);
            invalidate();
        }
        return true;
    }
}
