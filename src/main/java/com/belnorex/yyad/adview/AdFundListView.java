/*
 * Shows styled ads as fund cards stacked vertically, with each card filled in later by its own
 * network request. bindData sorts the ads and builds rows by style. Styles 1 and 3 become
 * full-width cards, and consecutive style-2 ads are paired into horizontal two-column rows, with a
 * theme title before each run of them. Each card starts an asynchronous fund-data request keyed by
 * its record id and fills its own name and rate views when the response arrives. These requests
 * are held as weak references, and onDetachedFromWindow cancels them.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdDataView;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.StyledAdData;
import com.belnorex.yyad.paging.ApiResponse;
import com.belnorex.yyad.paging.DynamicFundData;
import com.belnorex.yyad.utils.JsonRequestTask;
import com.belnorex.yyad.utils.ParallelAsyncTask;
import com.belnorex.yyad.utils.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdFundListView extends LinearLayout
        implements AdDataView<StyledAdData> {

  /**
   * Page id from the latest bindData call, passed to each card's theme title; bindData stores it
   * before building any card.
   */
  private String pageId;
  private List<StyledAdData> ads;

  /**
   * One entry per card built by bindFundItem, held weakly so finished tasks are not kept alive by
   * the list; it grows with every bound card and is emptied only in onDetachedFromWindow.
   */
  private List<WeakReference<ParallelAsyncTask>> requests = new ArrayList<>();

  public AdFundListView(Context context) {
    super(context);

    initView(context);
  }

  /**
   * Inflates the card for layout 1, 2 or 3, attaches the click listener and starts its data
   * request through bindFundItem; any other layoutId returns null, and bindData only passes 1 to
   * 3. Inflating against the parent with attachToRoot false gives LinearLayout.LayoutParams, which
   * bindData then casts and resizes.
   */
  private View createItemView(int layoutId, final StyledAdData data, ViewGroup parent) {

    final Context context = getContext();

    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String url = data.getUrl();
        // A card whose ad has no URL does nothing when tapped.
        if (TextUtils.isEmpty(url)) {
          return;
        }
        context.startActivity(
                AdManager.getModuleAdapter().getOpenWebIntent(context, url, null,
                        null, null, false, null));
      }
    };

    // The three cases differ only in layout resource; the id is passed on so bindFundItem knows
    // which views to look up.
    switch (layoutId) {
      case 1:
        View itemView1 = LayoutInflater.from(context)
                .inflate(R.layout.ad_foundation_1, parent, false);
        itemView1.setOnClickListener(clickListener);
        bindFundItem(itemView1, 1, data);
        return itemView1;
      case 2:
        View itemView2 = LayoutInflater.from(context)
                .inflate(R.layout.ad_foundation_2, parent, false);
        itemView2.setOnClickListener(clickListener);
        bindFundItem(itemView2, 2, data);
        return itemView2;
      case 3:
        View itemView3 = LayoutInflater.from(context)
                .inflate(R.layout.ad_foundation_3, parent, false);
        itemView3.setOnClickListener(clickListener);
        bindFundItem(itemView3, 3, data);
        return itemView3;
      default:
        break;
    }

    return null;
  }

  /**
   * Configures the container once: vertical stacking, full width, height wrapping its rows, white
   * background.
   */
  private void initView(Context context) {

    setOrientation(LinearLayout.VERTICAL);
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    setBackgroundColor(ContextCompat.getColor(context, R.color.white));
  }

  /**
   * Binds the theme title for layouts other than 2, then fetches fund details for the ad's record
   * id; the response fills views of this same itemView, adding the circle text for layout 2 and
   * two description lines for layout 3.
   */
  private void bindFundItem(final View itemView, final int layoutId,
                            final StyledAdData data) {

    if (layoutId != 2) {
      AdThemeTitle title = (AdThemeTitle) itemView.findViewById(R.id.theme_title);
      title.bindData(data, pageId);
    }

    Type type = new TypeToken<ApiResponse<DynamicFundData>>() {
    }.getType();

    String url =
            AdManager.getDomain() + "/api/dynamicFund/queryList";

    Map<String, String> fundCodeMap = new HashMap<>(1);
    // The record id goes out as the fundCodes parameter; only the first returned item is
    // displayed.
    fundCodeMap.put("fundCodes", data.getRecordId());
    JsonRequestTask<ApiResponse<DynamicFundData>> requestTask =
            new JsonRequestTask<ApiResponse<DynamicFundData>>(type, url,
                    fundCodeMap) {
              @Override
              protected void onPostExecute(ApiResponse<DynamicFundData> result) {

                // A failed or empty response is only logged, leaving the card's views as inflated.
                if (!result.isSuccess()) {
                  AdManager.logE("getDynamicFundData failed->code=" + result.getCode()
                          + ";desc=" + result.getDesc(), null);
                  return;
                }

                List<DynamicFundData.DynamicFundItem> items =
                        result.getData().getItems();

                if (items == null || items.size() == 0) {
                  AdManager.logE("getDynamicFundData no data!", null);
                  return;
                }

                DynamicFundData.DynamicFundItem item = items.get(0);

                TextView nameView = (TextView) itemView.findViewById(R.id.name);
                TextView rateView = (TextView) itemView.findViewById(R.id.rate);
                TextView rateYearView =
                        (TextView) itemView.findViewById(R.id.rate_year);
                TextView rateCircleView = null;
                TextView desc1View = null;
                TextView desc2View = null;
                // The circle view is looked up only for layout 2 and the description views only
                // for layout 3; the null checks below skip whichever stay null.
                switch (layoutId) {
                  case 2:
                    rateCircleView = (TextView) itemView.findViewById(R.id.circle);
                    break;
                  case 3:
                    desc1View = (TextView) itemView.findViewById(R.id.desc1);
                    desc2View = (TextView) itemView.findViewById(R.id.desc2);
                    break;
                }

                // Fund types 1106 and 1109 show getRate with one label, 1107 shows getRate with
                // another, and every other type, a null type included, shows getYearRate.
                nameView.setText(item.getName());
                // 按基金类型代码选择展示的收益率及其说明
                if ("1106".equals(item.getFundType()) || "1109".equals(item.getFundType())) {
                  rateView.setText(item.getRate());
                  rateYearView.setText("7日年化收益率");
                } else if ("1107".equals(item.getFundType())) {
                  rateView.setText(item.getRate());
                  rateYearView.setText("业绩基准年化");
                } else {
                  rateView.setText(item.getYearRate());
                  rateYearView.setText("近一年收益率");
                }

                if (rateCircleView != null) {

                  // Null parts become empty strings so the span offsets below stay within the
                  // text.
                  String circleText =
                          item.getCircleText() == null ? "" : item.getCircleText();

                  String str = circleText
                          + (item.getCircleSubText() == null ? "" : item.getCircleSubText());

                  SpannableString spannableString = new SpannableString(str);
                  ForegroundColorSpan colorSpan =
                          new ForegroundColorSpan(ContextCompat.getColor(
                                  AdFundListView.this.getContext(), R.color.text_third));
                  // Colours only the sub-text: with circle text "3.5%" and sub-text "abc", str is
                  // "3.5%abc" and the span covers 4 to 7, so the first four characters keep the
                  // view's own colour.
                  spannableString.setSpan(colorSpan,
                          circleText.length(),
                          spannableString.length(),
                          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                  rateCircleView.setText(spannableString);
                }

                if (desc1View != null) {
                  desc1View.setText(item.getDesc1());
                }

                if (desc2View != null) {
                  desc2View.setText(item.getDesc2());
                }
              }

              @Override
              protected void onError(Throwable t) {
                AdManager.logE("getDynamicFundData failed", t);
              }
            };

    // The task starts at bind time; its weak reference is recorded so onDetachedFromWindow can
    // cancel it.
    requestTask.execute();

    requests.add(new WeakReference<ParallelAsyncTask>(requestTask));
  }

  /**
   * Rebuilds all rows from the list. For styles 1,2,2,2,3 this adds the style-1 card, then a
   * title, then a row holding two style-2 cells. Next comes a row with only the third style-2
   * cell, pulled up under the first row, and last the style-3 card.
   */
  @Override
  public void bindData(List<StyledAdData> ads, String pageId, String limit) {

    this.pageId = pageId;

    // A null or empty list hides the view and leaves rows from an earlier bind in place.
    if (ads == null || ads.size() == 0) {
      setVisibility(GONE);
      return;
    }

    setVisibility(VISIBLE);
    // Rows from an earlier bind are dropped before rebuilding.
    removeAllViews();

    // Sorts the caller's list in place; the resulting order decides which style-2 ads share a row.
    Collections.sort(ads);
    this.ads = ads;

    // Screen width minus 15dp on each side and a 10dp gap; at 1080px wide and density 3 this is
    // 1080 - 90 - 30 = 960, so each column cell is 480px.
    int totalWidth = getResources().getDisplayMetrics().widthPixels
            - AdUtils.dip2px(getContext(), 15) * 2
            - AdUtils.dip2px(getContext(), 10);

    // True while twoColumnLayout holds one style-2 cell and has not been added yet; the next
    // style-2 ad completes it, while a style-1 or style-3 ad or the end of the list adds it with
    // one cell.
    boolean isNeedBuildTwoColumnLayout = false;
    // Starts as "1" so the first style-2 ad gets a title and the full top padding.
    String preStyle = "1";

    LinearLayout twoColumnLayout = null;

    for (StyledAdData data : ads) {
      String style = data.getStyle();
      // A null style is switched as an empty string; it and any unknown style add nothing but
      // still update preStyle and leave a pending row pending.
      switch (style == null ? "" : style) {
        case "1":
          // A half-filled two-column row is added before the full-width card so the order is kept.
          if (isNeedBuildTwoColumnLayout) {
            addView(twoColumnLayout);
          }
          View styleView1 = createItemView(1, data, this);
          addView(styleView1);
          isNeedBuildTwoColumnLayout = false;
          break;
        case "2":
          if (isNeedBuildTwoColumnLayout) {

            View tmpView =
                    createItemView(2, data, twoColumnLayout);

            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) tmpView.getLayoutParams();
            // Second cell: half of totalWidth, with a 5dp left margin separating it from the first
            // cell.
            lp.width = totalWidth / 2;
            lp.leftMargin = AdUtils.dip2px(getContext(), 5);

            tmpView.setLayoutParams(lp);
            twoColumnLayout.addView(tmpView);

            addView(twoColumnLayout);
            isNeedBuildTwoColumnLayout = false;
          } else {
            // A title is added only when the previous ad was not style 2, so consecutive
            // two-column rows share one title.
            if (!"2".equals(preStyle)) {
              AdThemeTitle defaultTitle = new AdThemeTitle(getContext());
              defaultTitle.setLayoutParams(
                      new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT,
                              LayoutParams.WRAP_CONTENT));
              addView(defaultTitle);

              defaultTitle.bindData(data, this.pageId);
            }

            twoColumnLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
            // A row that continues a style-2 run is pulled up 7dp and gets no top padding, closing
            // the gap to the row above; a row that starts a run gets 8dp of top padding.
            lp.topMargin =
                    "2".equals(preStyle) ? AdUtils.dip2px(getContext(), -7)
                            : 0;
            twoColumnLayout.setLayoutParams(lp);
            twoColumnLayout.setPadding(AdUtils.dip2px(getContext(), 15),
                    "2".equals(preStyle) ? 0
                            : AdUtils.dip2px(getContext(), 8),
                    AdUtils.dip2px(getContext(), 15),
                    AdUtils.dip2px(getContext(), 8));
            twoColumnLayout.setOrientation(LinearLayout.HORIZONTAL);


            View tmpView =
                    createItemView(2, data, twoColumnLayout);

            LinearLayout.LayoutParams lp1 =
                    (LinearLayout.LayoutParams) tmpView.getLayoutParams();
            lp1.width = totalWidth / 2;

            tmpView.setLayoutParams(lp1);
            twoColumnLayout.addView(tmpView);

            isNeedBuildTwoColumnLayout = true;
          }
          break;
        case "3":
          if (isNeedBuildTwoColumnLayout) {
            addView(twoColumnLayout);
          }
          View styleView3 = createItemView(3, data, this);
          addView(styleView3);
          isNeedBuildTwoColumnLayout = false;
          break;
      }

      // Records the raw style for the title and margin choices of the next ad.
      preStyle = data.getStyle();
    }

    // 最后一行只有一个双列条目时也要加入
    if (isNeedBuildTwoColumnLayout) {
      // The trailing pending row can be flushed only here.
      addView(twoColumnLayout);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Cancels each request whose task is still reachable, passing true to allow interruption, then
    // drops every reference; cards bound later are tracked afresh.
    if (requests.size() > 0) {
      for (WeakReference<ParallelAsyncTask> ref : requests) {
        ParallelAsyncTask task = ref.get();
        if (task != null) {
          task.cancel(true);
        }
        ref.clear();
      }
      requests.clear();
    }
    super.onDetachedFromWindow();
  }
}
