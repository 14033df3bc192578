// Small working replacement for the PullToRefresh library's list view: a PullToRefreshBase around a
// ListView (id android.R.id.list); the OnLastItemVisibleListener is called when scrolling stops
// with the last item visible.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private OnLastItemVisibleListener last;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        getRefreshableView().setId(android.R.id.list);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView v, int state) {
                if (state == SCROLL_STATE_IDLE && last != null && v.getLastVisiblePosition() >= v.getCount() - 1) last.onLastItemVisible();
            }

            public void onScroll(AbsListView v, int first, int visible, int total) {
            }
        });
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        last = listener;
    }
}
