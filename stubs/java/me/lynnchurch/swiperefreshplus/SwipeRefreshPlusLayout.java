// Stand-in for me.lynnchurch:swiperefreshplus (served by no registry): support's SwipeRefreshLayout plus load-more
// when its RecyclerView child is scrolled to the end. Load-more shows the same spinner.
package me.lynnchurch.swiperefreshplus;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SwipeRefreshPlusLayout extends SwipeRefreshLayout {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private boolean loadMoreEnable;
    private boolean loadingMore;
    private OnLoadMoreListener loadMoreListener;

    public SwipeRefreshPlusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (loadMoreEnable && !loadingMore && dy > 0 && !recyclerView.canScrollVertically(1)) {
                            setLoadingMore(true);
                            if (loadMoreListener != null) loadMoreListener.onLoadMore();
                        }
                    }
                });
            }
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
