// Small stand-in for com.lcodecorex:tkrefreshlayout (TwinklingRefreshLayout), which no registry here
// serves: a frame around one list or grid. A pull down while the list is at its top calls the
// listener's onRefresh; a pull up at its bottom, or with auto load-more scrolling to its last row,
// calls onLoadMore. finishRefreshing() and finishLoadmore() end them.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout implements AbsListView.OnScrollListener {

    private final int touchSlop;
    private RefreshListenerAdapter listener;
    private boolean autoLoadMore;
    private boolean refreshing;
    private boolean loading;
    private boolean atBottom;
    private int scrollState;
    private boolean pulling;
    private float downY;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Ends refreshing. */
    public void finishRefreshing() {
        refreshing = false;
    }

    /** Ends loading more. */
    public void finishLoadmore() {
        loading = false;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof AbsListView) {
            ((AbsListView) child).setOnScrollListener(this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int total) {
        // Fires once on scrolling to the last row (not when a layout alone shows it), not again
        // while staying there.
        boolean bottom = total > 0 && firstVisible + visibleCount >= total;
        if (bottom && !atBottom && autoLoadMore && scrollState != SCROLL_STATE_IDLE) {
            loadMore();
        }
        atBottom = bottom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return pulled(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        pulled(e);
        return true;
    }

    /** Follows one gesture; true once it has become a pull, which then belongs to this layout. */
    private boolean pulled(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            pulling = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling && getChildCount() > 0) {
            float dy = e.getY() - downY;
            if (dy > touchSlop && !getChildAt(0).canScrollVertically(-1)) {
                pulling = true;
                if (listener != null && !refreshing) {
                    refreshing = true;
                    listener.onRefresh(this);
                }
            } else if (dy < -touchSlop && !getChildAt(0).canScrollVertically(1)) {
                pulling = true;
                loadMore();
            }
        }
        return pulling;
    }

    private void loadMore() {
        if (listener != null && !loading) {
            loading = true;
            listener.onLoadMore(this);
        }
    }
}
