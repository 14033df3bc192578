// Small working replacement for the PullToRefresh library's base view: a vertical LinearLayout
// holding a start indicator (a TextView), the refreshable view (filling the rest) and an end
// indicator. A drag past the start (mode PULL_FROM_START or BOTH, the view scrolled to its top) or
// past the end (PULL_FROM_END or BOTH, the view scrolled to its bottom) shows the pull label, then
// the release label once it is longer than 64dp; releasing there calls setRefreshing(), which
// shows the refreshing label (and the last-updated label) and calls
// OnRefreshListener.onRefresh(this). onRefreshComplete() hides the indicator again. Labels are set
// through getLoadingLayoutProxy().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean showStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final TextView startIndicator;
    private final TextView endIndicator;
    private final int touchSlop;
    private final float releaseDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private boolean draggingFromEnd;
    private float initialY;

    private CharSequence pullLabel = "Pull to refresh...";
    private CharSequence releaseLabel = "Release to refresh...";
    private CharSequence refreshingLabel = "Loading...";
    private CharSequence lastUpdatedLabel;

    private final ILoadingLayout loadingLayoutProxy = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
            updateIndicators();
        }

        @Override
        public void setPullLabel(CharSequence label) {
            pullLabel = label;
            updateIndicators();
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
            updateIndicators();
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
            updateIndicators();
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = 64 * context.getResources().getDisplayMetrics().density;

        startIndicator = makeIndicator(context);
        endIndicator = makeIndicator(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(startIndicator, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(endIndicator, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView makeIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setVisibility(GONE);
        return tv;
    }

    /** Creates the view that is pulled (e.g. a ListView). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing indicator and calls the OnRefreshListener (what a completed pull does). */
    public final void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        dragging = false;
        draggingFromEnd = mode == Mode.PULL_FROM_END;
        updateIndicators();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /** Ends the refresh: hides the indicator. */
    public final void onRefreshComplete() {
        refreshing = false;
        dragging = false;
        updateIndicators();
    }

    /** Whether a pull from the start may begin: the view is scrolled to its top. */
    protected boolean isReadyForPullStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    /** Whether a pull from the end may begin: the view is scrolled to its bottom. */
    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    private boolean startDragIfPulled(float y) {
        if (refreshing || mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY) {
            return false;
        }
        float dy = y - initialY;
        if (dy > touchSlop && mode.showStart() && isReadyForPullStart()) {
            dragging = true;
            draggingFromEnd = false;
        } else if (dy < -touchSlop && mode.showEnd() && isReadyForPullEnd()) {
            dragging = true;
            draggingFromEnd = true;
        }
        if (dragging) {
            updateIndicators(Math.abs(dy));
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
                return dragging || startDragIfPulled(ev.getY());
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
                return mode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return startDragIfPulled(ev.getY());
                }
                updateIndicators(Math.abs(ev.getY() - initialY));
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (Math.abs(ev.getY() - initialY) >= releaseDistance) {
                        setRefreshing();
                    } else {
                        updateIndicators();
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    updateIndicators();
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    private void updateIndicators() {
        updateIndicators(0);
    }

    private void updateIndicators(float distance) {
        TextView active = draggingFromEnd ? endIndicator : startIndicator;
        TextView other = draggingFromEnd ? startIndicator : endIndicator;
        other.setVisibility(GONE);
        if (refreshing) {
            CharSequence text = refreshingLabel;
            if (lastUpdatedLabel != null && lastUpdatedLabel.length() > 0) {
                text = text + "\n" + lastUpdatedLabel;
            }
            active.setText(text);
            active.setVisibility(VISIBLE);
        } else if (dragging) {
            active.setText(distance >= releaseDistance ? releaseLabel : pullLabel);
            active.setVisibility(VISIBLE);
        } else {
            active.setVisibility(GONE);
        }
    }
}
