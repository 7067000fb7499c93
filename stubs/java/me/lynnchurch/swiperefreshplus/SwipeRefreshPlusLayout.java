// Stand-in for me.lynnchurch:swiperefreshplus (served by no registry): support's SwipeRefreshLayout plus load-more
// when its RecyclerView child is scrolled to the end, or pulled up while it cannot scroll further down (the pull-up twin
// of the pull-down refresh, so a list that does not fill the screen can load more too). Load-more shows the same spinner.
package me.lynnchurch.swiperefreshplus;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SwipeRefreshPlusLayout extends SwipeRefreshLayout {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private boolean loadMoreEnable;
    private boolean loadingMore;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView list;
    private float downY;

    public SwipeRefreshPlusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                list = (RecyclerView) getChildAt(i);
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0) loadMoreAtEnd();
                    }
                });
            }
        }
    }

    /** An upward drag past the touch slop starts load-more when the list cannot scroll further down. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && list != null
                && downY - ev.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            loadMoreAtEnd();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loadMoreAtEnd() {
        if (loadMoreEnable && !loadingMore && !list.canScrollVertically(1)) {
            setLoadingMore(true);
            if (loadMoreListener != null) loadMoreListener.onLoadMore();
        }
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loading) {
        loadingMore = loading;
        setRefreshing(loading);
    }

    public void setLoadMoreColorSchemeResources(int... colorResIds) {
        setColorSchemeResources(colorResIds);
    }
}
