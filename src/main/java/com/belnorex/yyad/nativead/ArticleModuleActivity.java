/*
 * Lists the articles of one plate in a paged RecyclerView, with a header that describes the plate.
 * onCreate reads the plate id and optional title from the intent, initViews detaches the header
 * view and wires up the list, and loadArticles(1) fetches the first page. Later pages come through
 * PagingRecyclerView's load-more callback, which calls loadArticles with the page number it
 * supplies. Only one JsonRequestTask is kept in listRequest: a new load or onDestroy cancels the
 * previous one. Page 1 binds the header and replaces the items, and any other page appends to
 * them.
 */
package com.belnorex.yyad.nativead;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.inner.ItemViewHolder;
import com.belnorex.yyad.inner.recyclerview.BaseRecyclerAdapter;
import com.belnorex.yyad.paging.ApiResponse;
import com.belnorex.yyad.paging.ArticleInfo;
import com.belnorex.yyad.paging.ArticleListData;
import com.belnorex.yyad.inner.recyclerview.PagingRecyclerView;
import com.belnorex.yyad.utils.JsonRequestTask;
import com.belnorex.yyad.utils.ParallelAsyncTask;
import com.belnorex.yyad.utils.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleModuleActivity extends BaseActivity {

    private PagingRecyclerView recyclerView;
    private View headView;
    private ArticleAdapter adapter;
    /**
     * Read from the "param_id" extra in onCreate and sent as the plateId parameter of every page
     * request. It is null if the extra is absent.
     */
    private String plateId;
    /**
     * Holds the most recent request so that a newer load, or onDestroy, can cancel it. It stays
     * null until the first load.
     */
    ParallelAsyncTask<?, ?, ?> listRequest;

    /**
     * Renders each article as an ad_view_article row. Tapping a row opens the article URL in the
     * web screen that the module adapter supplies, titled with the article title.
     */
    private static class ArticleAdapter extends BaseRecyclerAdapter<ArticleListData.ArticleModule.Article> {

        public ArticleAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.ad_view_article;
        }

        @Override
        public void bindItem(ItemViewHolder holder, final ArticleListData.ArticleModule.Article article, int position) {
            holder.setText(R.id.title, article.getTitle());
            holder.setText(R.id.desc, article.getDesc());
            holder.setText(R.id.view_count, "" + article.getViewCount());
            holder.setText(R.id.date, article.getDate());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is built at click time from the article captured in this bind, so
                    // a recycled holder opens the article it currently shows.
                    Intent intent = AdManager.getModuleAdapter().getOpenWebIntent(context,
                            article.getUrl(), article.getTitle(), null, null, false, null);
                    context.startActivity(intent);
                }
            });
            ImageView imageView = (ImageView) holder.getView(R.id.image);
            // Rows are recycled, so any image load the module adapter still has pending for this
            // ImageView is cancelled before the new article's image is requested.
            AdManager.getModuleAdapter().cancelLoadImage(imageView);
            // The value from AdUtils.dip2px for 8.0 is passed as the rounding argument of the
            // image load; the header image passes 0.0F instead.
            int round = AdUtils.dip2px(context, 8.0F);
            AdManager.getModuleAdapter().loadImageToView(article.getImageUrl(), imageView, 0, this, round, null);
        }
    }

    /**
     * Fills the detached header with the module's title, description, info text and image, then
     * registers it as the adapter header. A null module leaves the header unbound and unattached.
     * It is called only for page 1 and only while headView is set.
     */
    private void bindHeader(ArticleListData.ArticleModule module) {
        if (module == null) {
            return;
        }

        TextView titleView = (TextView) headView.findViewById(R.id.title);
        TextView description = (TextView) headView.findViewById(R.id.desc);
        TextView imageInfoTextView = (TextView) headView.findViewById(R.id.info);
        ImageView imageView = (ImageView) headView.findViewById(R.id.iv_bg);

        titleView.setText(module.getTitle());
        description.setText(module.getDesc());
        imageInfoTextView.setText(module.getInfo());
        AdManager.getModuleAdapter().loadImageToView(module.getImageUrl(), imageView, 0, this, 0.0F, null);
        adapter.addHeaderView(headView);
    }

    /**
     * pageNow 1 counts as a fresh load: it shows the progress dialog, rebinds the header, replaces
     * the list and replays the layout animation. Any other page appends. Example: pageNow 3 sends
     * pageSize 10, the plate id and pageNow 3, and its articles go to updateItems with loadMore
     * true.
     */
    private void loadArticles(final int pageNow) {
        final boolean loadMore = pageNow != 1;
        if (!loadMore) {
            showProgressDialog();
        }
        // Cancelling the previous task keeps its callback from writing an older page into the
        // adapter after this one starts.
        if (listRequest != null) {
            listRequest.cancel(true);
        }
        String url = AdManager.getDomain() + "/api/article/queryPlateAllArticle";
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", 10);
        params.put("plateId", plateId);
        params.put("pageNow", pageNow);
        Type type = new TypeToken<ApiResponse<ArticleListData>>() {
        }.getType();
        listRequest = new JsonRequestTask<ApiResponse<ArticleListData>>(type, url, params) {
            @Override
            protected void onPostExecute(ApiResponse<ArticleListData> result) {
                // The dialog is dismissed before the result is inspected, so it closes whether the
                // response succeeded, failed or carried no data.
                dismissProgressDialog();
                if (result.isSuccess()) {
                    recyclerView.setVisibility(View.VISIBLE);

                    ArticleListData listData = result.getData();
                    // A successful response without data leaves the list visible but changes
                    // nothing else.
                    if (listData == null) {
                        return;
                    }
                    if (!loadMore && headView != null) {
                        bindHeader(listData.getModule());
                    }
                    // A new ArticleInfo is built from each page's plate name, total count and page
                    // number and handed to the adapter.
                    ArticleInfo info = new ArticleInfo();
                    info.setPlateName(listData.getPlateName());
                    info.setTotalCount(listData.getTotalCount());
                    info.setPageNow(listData.getPageNow());
                    adapter.setArticleInfo(info);
                    List<ArticleListData.ArticleModule.Article> articles = listData.getModule() == null ? null : listData.getModule().getArticles();
                    // An empty or missing article list leaves the current items as they are rather
                    // than clearing them, even on page 1.
                    if (articles != null && articles.size() > 0) {
                        adapter.updateItems(articles, loadMore);
                    }
                    if (!loadMore) {
                        recyclerView.startLayoutAnimation();
                    }
                } else {
                    // A non-success response hides the whole list, including the adapter header.
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onError(Throwable e) {
                dismissProgressDialog();
                super.onError(e);
            }
        };
        listRequest.execute();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        String title = getIntent().getStringExtra("param_title");
        // Falls back to the built-in title "文章版块" when the param_title extra is missing or empty.
        setTitle(TextUtils.isEmpty(title) ? "文章版块" : title);
        // The header is declared in the activity layout but shown as the adapter's header, so it
        // is removed from its layout parent first. A view that still has a parent cannot be added
        // to another one.
        headView = findViewById(R.id.fl_head);
        if (headView.getParent() != null) {
            ((ViewGroup) headView.getParent()).removeView(headView);
        }
        recyclerView = (PagingRecyclerView) findViewById(R.id.rv_articles);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnLoadMoreListener(new PagingRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int pageNow) {
                loadArticles(pageNow);
            }
        });

        adapter = new ArticleAdapter(this);
        adapter.initViews();

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity_article_module);
        plateId = getIntent().getStringExtra("param_id");
        initViews();
        // Page numbering starts at 1. loadArticles uses this value to tell a fresh load from a
        // load-more.
        loadArticles(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel so that no result callback touches views after the activity is gone; the
        // cancelled request no longer dismisses the progress dialog, so it is dismissed here.
        if (listRequest != null) {
            listRequest.cancel(true);
        }
        dismissProgressDialog();
    }
}
