/*
 * Shows loan ads in a vertical list with an optional "more" footer below it. bindData sorts the
 * ads and keeps the full list. When a positive limit is given, only the first limit items are
 * shown along with the footer, and clicking the footer shows the whole list and hides the footer.
 * Each row shows a theme title, an icon, a name, a number with an explanation, text split into two
 * parts, and a button. The ad type decides which of two layouts shows that split text. Icon loads
 * are tagged with the adapter and cancelled on detach.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdDataView;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdType;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.DljAdData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 表列展示Ad数据类 */
public class AdListView2 extends LinearLayout
        implements AdDataView<DljAdData> {

  private ListAdapter adapter;
  /**
   * Full sorted list from the last non-empty bindData; the footer click shows all of it.
   */
  private List<DljAdData> ads;
  /**
   * Visible only when a positive limit was applied.
   */
  private View footMoreView;

  public AdListView2(Context context) {
    super(context);

    initView(context);
  }

  private void initView(Context context) {

    setOrientation(LinearLayout.VERTICAL);

    RecyclerView recyclerView = new RecyclerView(context);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.setNestedScrollingEnabled(false);
    adapter = new ListAdapter(this);
    recyclerView.setAdapter(adapter);
    addView(recyclerView);

    footMoreView =
        LayoutInflater.from(context).inflate(R.layout.ad_list_foot_more, this, false);
    addView(footMoreView);
    footMoreView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Shows the full list from the last bind; if none was bound, setAds ignores the null and
        // nothing changes.
        adapter.setAds(ads);

        footMoreView.setVisibility(View.GONE);
      }
    });
  }

  @Override
  public void bindData(List<DljAdData> ads, String pageId, String limit) {

    adapter.setPageId(pageId);

    // Empty input hides the view, but the adapter keeps its previous items because bindData does
    // not clear it.
    if (ads == null || ads.isEmpty()) {

      setVisibility(View.GONE);

      return;
    }

    setVisibility(View.VISIBLE);

    Collections.sort(ads);
    this.ads = ads;

    List<DljAdData> data;

    // With 5 ads, limit "3" shows 3 rows plus the footer; limit "10" shows all 5 and still shows
    // the footer; "0", a negative limit, or an empty or null limit shows everything without it.
    if (!TextUtils.isEmpty(limit)) {

      // The limit must parse as a decimal integer; Integer.valueOf throws NumberFormatException
      // otherwise.
      int number = Integer.valueOf(limit);

      if (number > 0) {

        // A view of the sorted list; the adapter copies it, so later changes to the list do not
        // reach the rows.
        data = ads.subList(0, Math.min(number, ads.size()));

        footMoreView.setVisibility(View.VISIBLE);
      } else {
        data = ads;

        footMoreView.setVisibility(View.GONE);
      }

      adapter.setAds(data);
    } else {
      adapter.setAds(ads);

      footMoreView.setVisibility(View.GONE);
    }
  }

  /** 重新刷新UI */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Rebinds every row on reattach, restarting icon loads cancelled on detach.
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Icon loads are started with the adapter as tag, so this cancels every pending load for the
    // list.
    AdManager.getModuleAdapter().cancelLoadImageByTag(adapter);
  }

  private static class ListAdapter extends RecyclerView.Adapter<ListItemHolder> {

    private View parentView;
    private Context context;

    private String pageId;
    private List<DljAdData> ads = new ArrayList<>();

    ListAdapter(View parent) {
      this.parentView = parent;
      context = parent.getContext();
    }

    /**
     * Recolours text and sets a selector background only on the service ad page; other pages keep
     * the layout's colours.
     */
    private void applyTheme(ListItemHolder holder) {

      if (TextUtils.equals(pageId, AdManager.getServiceAdPos())) {
        int textPrimaryColor = ContextCompat.getColor(context, R.color.text_primary);
        int textSecondColor = ContextCompat.getColor(context, R.color.text_second);
        int textThirdColor = ContextCompat.getColor(context, R.color.text_third);
        holder.nameView.setTextColor(textPrimaryColor);
        holder.numView.setTextColor(textThirdColor);
        holder.numExplainView.setTextColor(textSecondColor);
        holder.opiTopView.setTextColor(textSecondColor);
        holder.opiBelowView.setTextColor(textSecondColor);
        holder.contentLayout.setBackgroundResource(R.drawable.skin_bg_view_selector);
      }
    }

    /**
     * Ignores null or empty input, so the list can be replaced but never cleared this way.
     */
    private void setAds(List<DljAdData> data) {

      if (data == null || data.isEmpty()) {
        return;
      }

      ads.clear();
      ads.addAll(data);

      notifyDataSetChanged();
    }

    /** 默认回调starter: 创建单个条目View */
    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

      View view = LayoutInflater.from(context).inflate(R.layout.ad_dlj_view, parent,
              false);

      final ListItemHolder holder = new ListItemHolder(view);

      // Only the content area reacts to taps, not the theme title above it.
      view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          int pos = holder.getAdapterPosition();

          if (pos >= 0 && pos < ads.size()) {
            DljAdData adData = ads.get(pos);

            // The number explanation is passed as the share title and the icon as its image, and
            // only then is the event recorded.
            AdManager.openAdAndShare(context, adData, adData.getNumExplain(),
                    adData.getIconUrl());

            AdManager.getModuleAdapter()
                    .recordEvent(context, pageId, "贷款广告", "url", adData.getUrl());
          }
        }
      });

      return holder;
    }

    /** 默认回调starter: 绑定数据到单个条目上 */
    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {

      DljAdData adData = ads.get(position);

      holder.titleView.bindData(adData, pageId);

      AdManager.getModuleAdapter().cancelLoadImage(holder.iconView);

      if (!TextUtils.isEmpty(adData.getIconUrl())) {

        /** 图片加载 **/
        AdManager.getModuleAdapter()
                .loadImageToView(adData.getIconUrl(), holder.iconView,
                        R.drawable.ic_image_holder, this);
      }

      holder.nameView.setText(adData.getName());

      holder.numView.setText(adData.getNum());
      holder.numExplainView.setText(adData.getNumExplain());

      // The opinion text falls back to getOpiTextFallback when the main one is empty.
      String text = adData.getOpiText();

      if (TextUtils.isEmpty(text)) {
        text = adData.getOpiTextFallback();
      }

      if (!TextUtils.isEmpty(text)) {

        // The first part fills the top and left views, the second part fills the bottom and right
        // views; a text with no separator leaves those two empty.
        String[] texts = text.split(";");
        String second = texts.length > 1 ? texts[1] : "";

        holder.opiTopView.setText(texts[0]);
        holder.opiBelowView.setText(second);
        holder.opiLeftView.setText(texts[0]);
        holder.opiRightView.setText(second);
      } else {
        // All four views are cleared because the holder may still show text from an earlier item.
        holder.opiTopView.setText(null);
        holder.opiBelowView.setText(null);
        holder.opiLeftView.setText(null);
        holder.opiRightView.setText(null);
      }
      holder.btnView.setText(adData.getBtnText());
      // The visibility of the icon, name and button follows whether each value is present; the
      // height and margin below read these just-set states, so this order matters.
      holder.iconView.setVisibility(
              TextUtils.isEmpty(adData.getIconUrl()) ? View.GONE : View.VISIBLE);
      holder.nameView.setVisibility(
              TextUtils.isEmpty(adData.getName()) ? View.GONE : View.VISIBLE);
      holder.btnView.setVisibility(
              TextUtils.isEmpty(adData.getBtnText()) ? View.GONE : View.VISIBLE);

      AdType adType = adData.getAdType();

      // DLJ_V hides the top/below layout, DLJ_H hides the left/right layout, and any other type
      // shows both.
      holder.opiTopBelowLayout.setVisibility(
              adType == AdType.DLJ_V ? View.GONE : View.VISIBLE);
      holder.opiLeftRightLayout.setVisibility(
              adType == AdType.DLJ_H ? View.GONE : View.VISIBLE);

      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.contentLayout
              .getLayoutParams();

      // A row with a name is 120dp tall and one without is 90dp.
      lp.height =
              holder.nameView.getVisibility() == View.VISIBLE ? AdUtils.dip2px(context,
                      120) : AdUtils.dip2px(context, 90);

      holder.contentLayout.setLayoutParams(lp);

      lp = (LinearLayout.LayoutParams) holder.adLayout.getLayoutParams();
      // Without an icon the text block sits 15dp from the left, and with one it sits 10dp from the
      // icon.
      lp.leftMargin = holder.iconView.getVisibility() == View.GONE
              ? AdUtils.dip2px(context, 15) : AdUtils.dip2px(context, 10);

      holder.adLayout.setLayoutParams(lp);

      // Applied last so the service-page colours override those set while binding.
      applyTheme(holder);
    }

    void setPageId(String pageId) {
      this.pageId = pageId;
    }

    @Override
    public int getItemCount() {
      return ads.size();
    }
  }

  /**
   * Holds the views of one ad_dlj_view row, looked up once when the holder is created.
   */
  static class ListItemHolder extends RecyclerView.ViewHolder {

    AdThemeTitle titleView;
    LinearLayout contentLayout;
    ImageView iconView;
    LinearLayout adLayout;
    TextView nameView;

    TextView numView;
    TextView numExplainView;

    LinearLayout opiTopBelowLayout;
    LinearLayout opiLeftRightLayout;
    TextView opiTopView;
    TextView opiBelowView;
    TextView opiLeftView;
    TextView opiRightView;

    TextView btnView;

    public ListItemHolder(View itemView) {
      super(itemView);

      titleView = (AdThemeTitle) itemView.findViewById(R.id.theme_title);
      contentLayout = (LinearLayout) itemView.findViewById(R.id.content);
      iconView = (ImageView) itemView.findViewById(R.id.icon);
      adLayout = (LinearLayout) itemView.findViewById(R.id.ad_layout);
      nameView = (TextView) itemView.findViewById(R.id.name);

      numView = (TextView) itemView.findViewById(R.id.num);
      numExplainView = (TextView) itemView.findViewById(R.id.num_explain);

      opiTopBelowLayout = (LinearLayout) itemView.findViewById(R.id.opi_top_below_layout);
      opiLeftRightLayout = (LinearLayout) itemView
              .findViewById(R.id.opi_left_right_layout);

      opiTopView = (TextView) itemView.findViewById(R.id.opi_top);
      opiBelowView = (TextView) itemView.findViewById(R.id.opi_below);
      opiLeftView = (TextView) itemView.findViewById(R.id.opi_left);
      opiRightView = (TextView) itemView.findViewById(R.id.opi_right);

      btnView = (TextView) itemView.findViewById(R.id.btn);
    }
  }
}
