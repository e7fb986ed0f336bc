package com.ty.kobelco2.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * A SwipeRefreshLayout around one scrolling child (a ScrollView in the layouts). Pulling down at
 * the top refreshes (OnRefreshListener.onRefresh); with Mode.BOTH, dragging up when the child is
 * at its bottom loads more (OnLoadListener.onLoad), and a "正在加载..." line shows at the bottom
 * until setLoading(false).
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * PULL_FROM_START only refreshes; BOTH also loads more from the bottom.
     */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private boolean loadNoFull;
    private boolean loading;
    /**
     * An upward drag must pass this many pixels from the touch-down before a load starts.
     */
    private final int touchSlop;
    private float downY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The indicator colours, as colour resource ids.
     */
    public void setColor(int... colorResIds) {
        setColorSchemeResources(colorResIds);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Kept here rather than in SwipeRefreshLayout, which would call it only once the indicator's
     * animation ends: a pull that starts the refresh calls it when the finger lets go.
     */
    @Override
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * With true, a drag upward also loads when the content is too short to fill the view.
     */
    public void setLoadNoFull(boolean loadNoFull) {
        this.loadNoFull = loadNoFull;
    }

    /**
     * Repaints the bottom line. Until this is called with false, canLoad refuses every further
     * load.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded on every touch-down; the upward distance is measured from here.
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // downY minus y is positive upward. setLoading(true) runs before onLoad, so the
                // later moves of the same drag see loading and fire no second load.
                if (downY - ev.getY() > touchSlop && canLoad()) {
                    setLoading(true);
                    onLoadListener.onLoad();
                }
                break;
        }
        // Read before super, so a refresh that starts during this very event is caught.
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.dispatchTouchEvent(ev);
        // This fires only when a gesture moves the layout from idle to refreshing.
        // setRefreshing(true) called from code never reaches the listener.
        if (!wasRefreshing && isRefreshing() && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
        return handled;
    }

    private boolean canLoad() {
        View target = getTarget();
        // No load runs during a refresh, while a load is under way, or in PULL_FROM_START mode.
        if (mode != Mode.BOTH || onLoadListener == null || loading || isRefreshing() || target == null) {
            return false;
        }
        // True means there is more content below, so the child is not at its bottom yet.
        if (target.canScrollVertically(1)) {
            return false;
        }
        // At the bottom: a child that scrolled there is full; one that cannot scroll at all is not.
        return loadNoFull || target.canScrollVertically(-1);
    }

    /**
     * The scrolling child: every child but the refresh circle, which is an ImageView.
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            // The first child that is not an ImageView; the layout must hold just one scrolling
            // child.
            if (!(getChildAt(i) instanceof ImageView)) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (loading) {
            // Drawn after the children, so it sits above them, one text size above the bottom
            // edge.
            canvas.drawText("正在加载...", getWidth() / 2f, getHeight() - paint.getTextSize(), paint);
        }
    }
}
