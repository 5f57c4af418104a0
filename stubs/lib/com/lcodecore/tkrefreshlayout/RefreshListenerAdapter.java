// Small stand-in for com.lcodecorex:tkrefreshlayout (RefreshListenerAdapter), which no registry here
// serves: the events a TwinklingRefreshLayout sends; subclasses override the ones they handle.
package com.lcodecore.tkrefreshlayout;

public class RefreshListenerAdapter {

    /** Pull-down refresh started; the handler ends it with layout.finishRefreshing(). */
    public void onRefresh(TwinklingRefreshLayout layout) {
        // nothing by default: an adapter, subclasses handle the events they want
    }

    /** Load-more started; the handler ends it with layout.finishLoadmore(). */
    public void onLoadMore(TwinklingRefreshLayout layout) {
        // nothing by default: an adapter, subclasses handle the events they want
    }
}
