/*
 * On each scroll that leaves the list unable to scroll further down, asks the listener for the
 * adapter's current page plus one. requestedPage keeps the highest page asked for, so the same
 * page isn't asked for again while it loads.
 */
package com.belnorex.yyad.inner.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A list that asks for the next page once its end shows, while its BaseRecyclerAdapter has more; each page once.
 */
public class PagingRecyclerView extends RecyclerView {
    private OnLoadMoreListener loadMoreListener;
    private int requestedPage;

    public PagingRecyclerView(Context context) {
        super(context);
    }

    public PagingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PagingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // canScrollVertically(1) is true while the bottom of the list isn't reached yet.
        if (loadMoreListener == null || !(getAdapter() instanceof BaseRecyclerAdapter) || canScrollVertically(1)) {
            return;
        }
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) getAdapter();
        int nextPage = adapter.getPageNow() + 1;
        // With pageNow 2, nextPage is 3. After the request, requestedPage is 3, so later scrolls
        // ask nothing until pageNow becomes 3.
        if (adapter.hasMore() && nextPage > requestedPage) {
            requestedPage = nextPage;
            loadMoreListener.onLoadMore(nextPage);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int pageNow);
    }
}
