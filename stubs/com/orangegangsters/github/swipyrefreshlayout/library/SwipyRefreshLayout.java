// Small working replacement for the SwipyRefreshLayout library: a FrameLayout around one scrollable
// child. A drag of 64dp past the child's top (direction TOP) or bottom (BOTTOM), the child scrolled
// to that edge, shows a ProgressBar there and calls OnRefreshListener.onRefresh(direction);
// setRefreshing(false) hides it. (Not androidx's SwipeRefreshLayout, whose no-argument listener
// would make Kotlin lambda callers ambiguous.)
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Gives no feedback during the drag, unlike the real layout's circle that follows the finger: the
 * ProgressBar appears only after a release past 64dp, and setDirection alone does not move a
 * spinner already shown.
 */
public class SwipyRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private final ProgressBar progress;
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private OnRefreshListener listener;
    private boolean dragging;
    private float downY;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public SwipyRefreshLayoutDirection getDirection() {
        return direction;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public boolean isRefreshing() {
        return progress.getVisibility() == VISIBLE;
    }

    public void setRefreshing(boolean refreshing) {
        boolean bottom = direction == SwipyRefreshLayoutDirection.BOTTOM;
        ((LayoutParams) progress.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | (bottom ? Gravity.BOTTOM : Gravity.TOP);
        progress.setVisibility(refreshing ? VISIBLE : GONE);
        progress.bringToFront();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        boolean was = dragging, bottom = direction == SwipyRefreshLayoutDirection.BOTTOM;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                dragging |= !isRefreshing() && getChildCount() > 1 && (bottom ? dy < -16 : dy > 16)
                        && !getChildAt(getChildAt(0) == progress ? 1 : 0).canScrollVertically(bottom ? 1 : -1);
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (was && ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= 64 * getResources().getDisplayMetrics().density) {
                    setRefreshing(true);
                    if (listener != null) listener.onRefresh(direction);
                }
                return was;
            default:
                return dragging;
        }
    }
}
