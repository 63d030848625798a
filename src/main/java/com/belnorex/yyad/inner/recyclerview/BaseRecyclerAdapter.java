/*
 * Adds up to two extra positions around SimpleListAdapter's items: a header at 0 when one is set,
 * and a footer at the end once initViews has made it. getItemCount and getItemViewType count these
 * positions in. onBindViewHolder shifts positions back before passing them to the base class. The
 * footer text reads hasMore from the last ArticleInfo set.
 */
package com.belnorex.yyad.inner.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.inner.ItemViewHolder;
import com.belnorex.yyad.inner.SimpleListAdapter;
import com.belnorex.yyad.paging.ArticleInfo;

import java.util.List;

/**
 * A SimpleListAdapter for a paged list: an optional header above the items and, after initViews, a footer that
 * tells whether more pages follow. PagingRecyclerView asks it for the next page.
 */
public abstract class BaseRecyclerAdapter<E> extends SimpleListAdapter<E> {
    /**
     * Negative, so they can't clash with the view type 0 used for items.
     */
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;

    private View headerView;
    private TextView footerView;
    private ArticleInfo articleInfo;

    public BaseRecyclerAdapter(Context context) {
        super(context);
    }

    public void initViews() {
        footerView = new TextView(context);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AdUtils.dip2px(context, 40)));
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(ContextCompat.getColor(context, R.color.text_third));
    }

    public void addHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    public void setArticleInfo(ArticleInfo info) {
        articleInfo = info;
    }

    public boolean hasMore() {
        // Compares the items loaded with the server's total. With no ArticleInfo yet, there are no
        // more pages.
        return articleInfo != null && super.getItemCount() < articleInfo.getTotalCount();
    }

    public int getPageNow() {
        return articleInfo == null ? 0 : articleInfo.getPageNow();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // With a header set, 10 items and the footer made, this gives 12 positions.
        return headerCount() + super.getItemCount() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // With a header, position 1 is item 0, and any position past the last item is the footer.
        return position - headerCount() < super.getItemCount() ? 0 : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Header and footer holders each wrap one shared view, and each takes a single
            // position in the list.
            return new ItemViewHolder(headerView);
        }
        return viewType == TYPE_FOOTER ? new ItemViewHolder(footerView) : super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        int type = getItemViewType(position);
        if (type == TYPE_FOOTER) {
            footerView.setText(hasMore() ? "正在加载…" : "没有更多了");
        } else if (type != TYPE_HEADER) {
            // The header offset is removed, so the base adapter sees its own 0-based item index.
            super.onBindViewHolder(holder, position - headerCount(), payloads);
        }
    }
}
