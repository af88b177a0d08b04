/*
 * A single scroll offset in pixels, `position`, drives the picker; `setPosition` is the only place
 * it changes. `setPosition` clamps the offset, derives `currentItem` from it by rounding to the
 * nearest row, and notifies listeners. Dragging moves `position` directly. Flings and snaps run on
 * the `OverScroller`, which `computeScroll` advances on each frame; once the scroller stops away
 * from a row boundary and no finger is down, `computeScroll` starts one more snap. Row height
 * comes from the text size, so `setViewAdapter` recomputes the position after it changes.
 */
package ixrovik.mimibao.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows visibleItems rows of the adapter's texts with the current item in the
 * middle row between two lines. Dragging or flinging scrolls it and it settles on the nearest item;
 * tapping a row scrolls to that row. Listeners hear every change of the current item.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final float DEFAULT_TEXT_SIZE_SP = 18;
    /**
     * Row height as a multiple of the text size.
     */
    private static final float ITEM_HEIGHT_FACTOR = 2.2f;
    /**
     * Duration in ms of the animated scroll that `scrollToItem` starts.
     */
    private static final int SNAP_DURATION = 200;

    private static final int SELECTED_COLOR = Color.parseColor("#333333");
    private static final int NORMAL_COLOR = Color.parseColor("#999999");
    private static final int LINE_COLOR = Color.parseColor("#e5e5e5");

    private AgeWheelAdapter adapter;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * Never set directly; `setPosition` derives it from `position`, so it stays within 0 and the
     * last index.
     */
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Text size times 2.2, rounded and at least 1. For example, 18 px text gives 39.6, which
     * rounds to 40 px per row.
     */
    private int itemHeight;

    /**
     * Scroll position in px: item i is in the middle row when position == i * itemHeight.
     */
    private int position;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Where the finger went down, used only to test the touch slop; `lastY` holds the previous Y
     * for per-move drag deltas.
     */
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * True from down to up or cancel, so `computeScroll` does not snap the wheel while the finger
     * holds it between rows.
     */
    private boolean touching;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(LINE_COLOR);
        // One device pixel per density unit, but never thinner than 1 px; at density 3 the lines
        // are 3 px.
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        // Gives `itemHeight` a size before any adapter is set, so measuring and drawing never
        // divide by zero.
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
    }

    public void setViewAdapter(AgeWheelAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            setTextSize(adapter.getTextSize());
        }
        // The new text size may have changed `itemHeight`, so the offset is rebuilt from the kept
        // item, clamped to the new item count; an empty adapter gives 0.
        scroller.forceFinished(true);
        setPosition(Math.min(currentItem, Math.max(0, getItemsCount() - 1)) * itemHeight);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to index (clamped to the adapter's range) without animation.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        // With no items, `getItemsCount() - 1` is -1, and the outer `max` turns it into 0.
        // Listeners hear the change only if the item differs.
        setPosition(Math.max(0, Math.min(index, getItemsCount() - 1)) * itemHeight);
    }

    /**
     * Number of rows shown; the height is sized to fit them unless the layout fixes it.
     */
    public void setVisibleItems(int count) {
        // Counts below 1 become 1.
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void setTextSize(float px) {
        textPaint.setTextSize(px);
        itemHeight = Math.max(1, Math.round(px * ITEM_HEIGHT_FACTOR));
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int maxPosition() {
        return Math.max(0, getItemsCount() - 1) * itemHeight;
    }

    /**
     * Sets the scroll position (clamped), updates the current item and tells the listeners when it
     * changed.
     */
    private void setPosition(int newPosition) {
        position = Math.max(0, Math.min(newPosition, maxPosition()));
        // Rounding moves the current item at the halfway point. With rows of 40 px, 59 gives item
        // 1 and 60 gives item 2.
        int item = Math.round((float) position / itemHeight);
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            // Iterates over a copy, so a listener that adds listeners during the callback does not
            // break the loop.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, item);
            }
        }
        invalidate();
    }

    private void scrollToItem(int index) {
        int target = Math.max(0, Math.min(index, getItemsCount() - 1)) * itemHeight;
        scroller.forceFinished(true);
        // Scrolls from the current offset by the distance to the target row; `computeScroll`
        // applies each step.
        scroller.startScroll(0, position, 0, target - position, SNAP_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            textWidth = Math.max(textWidth, textPaint.measureText(adapter.getItemText(i)));
        }
        // Widest text plus one row height of margin on each side. Texts 60 px wide with 40 px rows
        // give 140 px plus padding.
        int width = (int) Math.ceil(textWidth) + 2 * itemHeight + getPaddingLeft() + getPaddingRight();
        // Five rows of 40 px ask for 200 px plus padding; `resolveSize` lets an exact layout size
        // win.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2f;
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float halfRows = visibleItems / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // `ascent` is negative, so this shift puts the text's visual middle on `y` rather than its
        // baseline.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        int count = getItemsCount();
        // Only rows near the current one are drawn. Five visible rows give a reach of 3, and the
        // extra row covers a row sliding into view mid-scroll. With no items, `last` is -1 and the
        // loop draws nothing.
        int reach = visibleItems / 2 + 1;
        int first = Math.max(0, currentItem - reach);
        int last = Math.min(count - 1, currentItem + reach);
        for (int i = first; i <= last; i++) {
            // Row `i` sits `i * itemHeight - position` pixels from the centre, so it is centred
            // exactly when `position` equals `i * itemHeight`.
            float y = centerY + i * itemHeight - position;
            float distance = Math.abs(y - centerY) / itemHeight;
            // Rows fade linearly with distance. With five rows the divisor is 3, so a row two away
            // gets alpha 1 - 2/3, about 85 of 255.
            float alpha = Math.max(0f, 1f - distance / (halfRows + 0.5f));
            textPaint.setColor(i == currentItem ? SELECTED_COLOR : NORMAL_COLOR);
            textPaint.setAlpha((int) (255 * (i == currentItem ? 1f : alpha)));
            canvas.drawText(adapter.getItemText(i), centerX, y + baselineShift, textPaint);
        }
        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), lineTop, getWidth() - getPaddingRight(), lineTop, linePaint);
        canvas.drawLine(getPaddingLeft(), lineBottom, getWidth() - getPaddingRight(), lineBottom, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel leaves touches to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragging = false;
                touching = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over a vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only past the touch slop; `lastY` is reset so the slop distance
                // itself is not scrolled.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastY = event.getY();
                }
                if (dragging) {
                    // Moving the finger up makes the difference positive, so the offset grows and
                    // later items come into the middle.
                    setPosition(position + Math.round(lastY - event.getY()));
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // Velocity is negated because a downward finger (positive Y velocity) must
                        // lower the offset; the fling is bounded to 0 through `maxPosition()`.
                        scroller.fling(0, position, 0, -velocity, 0, 0, 0, maxPosition());
                        postInvalidateOnAnimation();
                    } else {
                        scrollToItem(currentItem);
                    }
                } else {
                    // A tap on a row above or below the middle scrolls to that row.
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    // A tap 1.4 rows below the centre rounds to 1 and scrolls to the next item;
                    // `scrollToItem` clamps the result to the list.
                    scrollToItem(currentItem + Math.round((event.getY() - centerY) / itemHeight));
                    performClick();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps back to whichever row is nearest.
                scrollToItem(currentItem);
                endTouch();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void endTouch() {
        dragging = false;
        touching = false;
        if (velocityTracker != null) {
            // Released at each gesture's end; the next down obtains a new tracker.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // True while a fling or snap runs; each frame moves the offset and asks for another frame
        // until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            setPosition(scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (!touching && position != currentItem * itemHeight) {
            // A fling ended between two rows: settle on the nearest one.
            scrollToItem(currentItem);
        }
    }
}
