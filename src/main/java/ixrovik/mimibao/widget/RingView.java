package ixrovik.mimibao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring (or pie) chart: one arc per share, in the colour resource given for it. MyFriendEarningsActivity shows a
 * friend's earnings by category with it.
 */
public class RingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<Integer> colors = new ArrayList<>();
    private List<Float> percents = new ArrayList<>();
    private boolean showRate;
    private boolean showRing;
    private boolean clockwise;

    public RingView(Context context) {
        super(context);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param colors    colour resource ids, one a share
     * @param percents  the shares in percent
     * @param showRate  write each share's percentage on its arc
     * @param showRing  a ring with a hollow centre rather than a full pie
     * @param clockwise draw the shares clockwise from the top
     */
    public void setShow(List<Integer> colors, List<Float> percents, boolean showRate, boolean showRing, boolean clockwise) {
        this.colors = colors;
        this.percents = percents;
        this.showRate = showRate;
        this.showRing = showRing;
        this.clockwise = clockwise;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = showRing ? size / 8 : 0;
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        paint.setStyle(showRing ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(stroke);
        float start = -90;
        for (int i = 0; i < percents.size() && i < colors.size(); i++) {
            float sweep = percents.get(i) * 360 / 100 * (clockwise ? 1 : -1);
            paint.setColor(getResources().getColor(colors.get(i)));
            canvas.drawArc(oval, start, sweep, !showRing, paint);
            if (showRate) {
                double middle = Math.toRadians(start + sweep / 2);
                float radius = size / 2 - stroke;
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(size / 14);
                paint.setColor(0xff333333);
                canvas.drawText(percents.get(i) + "%", (float) (size / 2 + radius * Math.cos(middle)),
                        (float) (size / 2 + radius * Math.sin(middle)), paint);
                paint.setStyle(showRing ? Paint.Style.STROKE : Paint.Style.FILL);
            }
            start += sweep;
        }
    }
}
