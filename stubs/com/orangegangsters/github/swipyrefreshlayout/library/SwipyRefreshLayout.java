// Small working replacement for the SwipyRefreshLayout library: a FrameLayout around one
// scrollable child (e.g. a RecyclerView). A vertical drag of at least 64dp past the child's top
// (direction TOP or BOTH, the child scrolled to its top) or past its bottom (BOTTOM or BOTH, the
// child scrolled to its bottom) sets refreshing (a small ProgressBar at that edge shows it) and
// calls OnRefreshListener.onRefresh with that edge (TOP or BOTTOM). setRefreshing(false) hides it.
// It is not the served androidx SwipeRefreshLayout, whose setOnRefreshListener(no-argument
// listener) would make Kotlin lambda callers ambiguous.
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private final ProgressBar progress;
    private final int touchSlop;
    private final float triggerDistance;
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private SwipyRefreshLayoutDirection dragEdge = SwipyRefreshLayoutDirection.TOP;
    private float initialY;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * context.getResources().getDisplayMetrics().density;
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        addView(progress, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public SwipyRefreshLayoutDirection getDirection() {
        return direction;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction == null ? SwipyRefreshLayoutDirection.TOP : direction;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            LayoutParams lp = (LayoutParams) progress.getLayoutParams();
            lp.gravity = Gravity.CENTER_HORIZONTAL
                    | (dragEdge == SwipyRefreshLayoutDirection.BOTTOM ? Gravity.BOTTOM : Gravity.TOP);
            progress.setLayoutParams(lp);
            progress.setVisibility(VISIBLE);
            progress.bringToFront();
        } else {
            progress.setVisibility(GONE);
        }
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c != progress) {
                return c;
            }
        }
        return null;
    }

    private boolean allows(SwipyRefreshLayoutDirection edge) {
        return direction == SwipyRefreshLayoutDirection.BOTH || direction == edge;
    }

    private boolean checkDrag(float y) {
        if (refreshing || !isEnabled()) {
            return false;
        }
        View t = target();
        float dy = y - initialY;
        if (dy > touchSlop && allows(SwipyRefreshLayoutDirection.TOP)
                && (t == null || !t.canScrollVertically(-1))) {
            dragging = true;
            dragEdge = SwipyRefreshLayoutDirection.TOP;
        } else if (dy < -touchSlop && allows(SwipyRefreshLayoutDirection.BOTTOM)
                && (t == null || !t.canScrollVertically(1))) {
            dragging = true;
            dragEdge = SwipyRefreshLayoutDirection.BOTTOM;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || checkDrag(ev.getY());
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                return isEnabled();
            case MotionEvent.ACTION_MOVE:
                return dragging || checkDrag(ev.getY());
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (Math.abs(ev.getY() - initialY) >= triggerDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh(dragEdge);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                boolean was = dragging;
                dragging = false;
                return was;
            default:
                return dragging;
        }
    }
}
