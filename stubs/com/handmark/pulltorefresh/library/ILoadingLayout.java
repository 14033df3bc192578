// Small working replacement for the PullToRefresh library's loading-layout labels: the texts the
// pull indicator shows while pulling, after the release point, while refreshing, and the last
// update time.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
