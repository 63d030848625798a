/*
 * Shows grid ads in a RecyclerView with up to four columns. bindData sorts the ads, lowers the
 * column count to the item count when there are fewer than four, and gives the list to
 * GridAdapter, which keeps its own copy. Tapping a cell records an event and then opens either a
 * native screen or the ad, depending on the URL's prefix. On the service ad page, cells use the
 * primary text colour and a selector background.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnorex.yyad.AdDataView;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.GridAdData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdGridView extends RecyclerView
        implements AdDataView<GridAdData> {

  private GridAdapter adapter;
  /**
   * Kept as a field so bindData can change the column count on each bind.
   */
  private GridLayoutManager layoutManager;

  public AdGridView(Context context) {
    super(context);

    initView(context);
  }

  private void initView(Context context) {

    layoutManager = new GridLayoutManager(context, 4);
    setLayoutManager(layoutManager);
    setNestedScrollingEnabled(false);
    adapter = new GridAdapter(this);
    setAdapter(adapter);
  }

  @Override
  public void bindData(List<GridAdData> ads, String pageId, String limit) {

    // Set even for an empty list, so click events and theming follow the latest page.
    adapter.setPageId(pageId);

    // Empty input hides the grid and clears the adapter, so no stale cells remain if it is shown
    // again.
    if (ads == null || ads.size() == 0) {
      setVisibility(GONE);

      adapter.setAds(null);
      return;
    }

    setVisibility(VISIBLE);
    Collections.sort(ads);

    // With 3 ads the grid uses 3 columns of one row; with 6 it keeps 4, giving rows of 4 and 2. An
    // empty list returned above, so the count never reaches 0.
    int spanCount = 4;

    if (ads.size() < spanCount) {
      spanCount = ads.size();
    }

    layoutManager.setSpanCount(spanCount);

    adapter.setAds(ads);
  }

  /** 重新刷新UI */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Rebinds every cell on reattach, which restarts each cell's image load.
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    AdManager.getModuleAdapter().cancelLoadImageByTag(this);
  }

  private static class GridAdapter extends RecyclerView.Adapter<GridItemHolder> {

    private View parentView;
    private Context context;

    private String pageId;
    /**
     * The adapter's own copy; setAds replaces its contents rather than holding the caller's list.
     */
    private List<GridAdData> ads = new ArrayList<>(4);

    GridAdapter(View parent) {
      context = parent.getContext();
      parentView = parent;
    }

    @NonNull
    @Override
    public GridItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

      View view = LayoutInflater.from(context).inflate(R.layout.ad_grid_item, parent,
              false);
      final GridItemHolder holder = new GridItemHolder(view);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position is read at click time and range-checked, because the item set may have
          // changed since the holder was bound.
          int posi = holder.getAdapterPosition();

          if (posi >= 0 && posi < ads.size()) {
            GridAdData adData = ads.get(posi);
            AdManager.getModuleAdapter()
                    .recordEvent(context, pageId, "宫格广告", "url", adData.getUrl());
            if (adData.getUrl() != null && (adData.getUrl().startsWith("intent:") || adData.getUrl().startsWith("jz://"))) {
              AdManager.getModuleAdapter().gotoNativeActivity(context, Uri.parse(adData.getUrl()));
            } else {
              AdManager.openAdAndShare(context, adData, adData.getTitle(),
                      adData.getImageUrl());
            }
          }
        }
      });

      return holder;
    }

    @Override
    public void onBindViewHolder(GridItemHolder holder, int posi) {

      GridAdData adData = ads.get(posi);

      // Cancels whatever load is pending on this recycled ImageView before starting the one for
      // this position; an item without an image URL gets no new load.
      AdManager.getModuleAdapter().cancelLoadImage(holder.imageView);

      if (!TextUtils.isEmpty(adData.getImageUrl())) {
        /** 图片加载 **/
        AdManager.getModuleAdapter()
                .loadImageToView(adData.getImageUrl(), holder.imageView, 0, this);
      }

      // The primary text colour and selector background are applied only on the service ad page.
      if (TextUtils.equals(pageId, AdManager.getServiceAdPos())) {
        int color = ContextCompat.getColor(context, R.color.text_primary);
        holder.textView.setTextColor(color);
        holder.itemView.setBackgroundResource(R.drawable.skin_bg_view_selector);
      }

      holder.textView.setText(adData.getTitle());
    }

    void setPageId(String pageId) {
      this.pageId = pageId;
    }

    /**
     * Null or empty input leaves the grid with no items.
     */
    void setAds(List<GridAdData> data) {
      ads.clear();

      if (data != null && data.size() > 0) {
        ads.addAll(data);
      }

      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      return ads.size();
    }
  }

  private static class GridItemHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    TextView textView;

    GridItemHolder(View itemView) {
      super(itemView);

      imageView = (ImageView) itemView.findViewById(R.id.ad_grid_image);
      textView = (TextView) itemView.findViewById(R.id.ad_grid_text);
    }
  }
}
