// Small working replacement for the PullToRefresh library's base view: a vertical LinearLayout of
// a start indicator (TextView), the refreshable view and an end indicator. A drag past the start
// (PULL_FROM_START, view at its top) or the end (PULL_FROM_END, view at its bottom) shows the pull
// label, past 64dp the release label; releasing there shows the refreshing label (and the last
// update) and calls OnRefreshListener.onRefresh(this); onRefreshComplete() hides it again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a plain TextView label instead of the real library's sliding, animated header: the layout
 * does not move with the finger, and Mode offers only PULL_FROM_START and PULL_FROM_END, so one
 * edge refreshes at a time.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode { PULL_FROM_START, PULL_FROM_END }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T view;
    private final TextView start, end;
    private final float release = 64 * getResources().getDisplayMetrics().density;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing, dragging, fromEnd;
    private float downY;
    private CharSequence pull = "Pull to refresh...", releaseLabel = "Release to refresh...", loading = "Loading...", updated;

    private final ILoadingLayout proxy = new ILoadingLayout() {
        public void setLastUpdatedLabel(CharSequence l) { updated = l; show(0); }
        public void setPullLabel(CharSequence l) { pull = l; show(0); }
        public void setRefreshingLabel(CharSequence l) { loading = l; show(0); }
        public void setReleaseLabel(CharSequence l) { releaseLabel = l; show(0); }
    };

    protected PullToRefreshBase(Context context, AttributeSet attrs, T view) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.view = view;
        start = indicator();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        end = indicator();
    }

    private TextView indicator() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 24, 0, 24);
        tv.setVisibility(GONE);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public final T getRefreshableView() {
        return view;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return proxy;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        show(0);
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
        boolean was = dragging;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // The 16 here is raw pixels, not scaled by density, while the release point is
                // 64dp.
                if (!dragging && !refreshing && Math.abs(dy) > 16) {
                    fromEnd = mode == Mode.PULL_FROM_END;
                    dragging = fromEnd ? dy < 0 && !view.canScrollVertically(1) : dy > 0 && !view.canScrollVertically(-1);
                }
                show(Math.abs(dy));
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (was && ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= release) {
                    refreshing = true;
                    if (listener != null) listener.onRefresh(this);
                }
                show(0);
                return was;
            default:
                return dragging;
        }
    }

    private void show(float d) {
        TextView a = fromEnd ? end : start;
        (fromEnd ? start : end).setVisibility(GONE);
        a.setText(refreshing ? (updated == null ? loading : loading + "\n" + updated) : d >= release ? releaseLabel : pull);
        a.setVisibility(refreshing || dragging ? VISIBLE : GONE);
    }
}
