/*
 * Shows ads in swipeable pages under a row of tabs, one page per title, with a sliding indicator
 * bar beneath the tabs. bindTabs builds an adapter that creates one AdView per title up front and
 * links the tabs to the pager. It also styles the tabs by ad position and sizes the indicator to
 * an equal share of the screen width. Ad data arrives later through updateAdData, which fills only
 * the page on screen, and callers move the indicator with moveIndicator from their own page
 * listener. setAdPos must come before bindTabs, since the tab styling reads adPos.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdView;
import com.belnorex.yyad.R;
import com.belnorex.yyad.ServiceAdDataHelper;
import com.belnorex.yyad.addata.AdData;

import java.util.ArrayList;
import java.util.List;

public class AdPagerView extends LinearLayout {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View indicatorIcon;
    /**
     * Pixel width of one indicator segment, set by updateIndicator and used as the step in
     * moveIndicator.
     */
    private int indicatorWidth;

    private Context context;
    private AdPageAdapter pagerAdapter;

    /**
     * Ad position used for tab colors and passed to each page's AdView.
     */
    private String adPos;

    public class AdPageAdapter extends PagerAdapter {
        private Context context;
        private List<String> titles = new ArrayList<>();
        /**
         * Pages are built once and kept here by position, so a page removed by destroyItem comes
         * back with its content when instantiated again.
         */
        private SparseArray<AdView> views = new SparseArray<>();

        AdPageAdapter(Context context, List<String> items) {
            this.context = context;
            titles.clear();
            titles.addAll(items);
            createViews(context);
        }

        private void createViews(Context context) {
            for (int i = 0; i < titles.size(); i++) {
                AdView adView = new AdView(context);
                adView.setAdGravity(Gravity.START);
                views.put(i, adView);
            }
        }

        public AdView getView(int position) {
            return views.get(position);
        }

        public void refreshPage(int position, String adPos, List<AdData> items) {
            final AdView adView = views.get(position);
            if (items == null || items.isEmpty()) {
                // A null or empty list replaces the page content with an error view; tapping it
                // asks ServiceAdDataHelper to load data for the position given to this call.
                adView.mContentView.removeAllViews();
                View view = LayoutInflater.from(context).inflate(R.layout.ad_error_view, adView.mContentView, false);
                adView.mContentView.addView(view);
                adView.setVisibility(VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServiceAdDataHelper.getInstance().loadServiceAdData(adPos);
                    }
                });
            } else {
                // Filled pages are bound with the outer view's adPos, not the position argument.
                adView.updateData(items, AdPagerView.this.adPos);
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            AdView adView = views.get(position);
            container.addView(adView);
            return adView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    public AdPagerView(Context context) {
        super(context);
        initView(context);
    }

    public AdPagerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdPagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void updateIndicator() {
        // Divides the full screen width, not this view's width, by the tab count: 1080 pixels over
        // 3 tabs gives 360. bindTabs calls this only after a non-empty title list, so the count is
        // not zero.
        indicatorWidth = getResources().getDisplayMetrics().widthPixels / tabLayout.getTabCount();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorIcon.getLayoutParams();
        params.width = indicatorWidth;
        indicatorIcon.setLayoutParams(params);
        // Returns the indicator to the first tab after a rebind.
        indicatorIcon.animate().translationX(0).setDuration(200).start();
    }

    private void initView(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ad_pager_view, this, true);

        tabLayout = (TabLayout) findViewById(R.id.ad_page_title);
        viewPager = (ViewPager) findViewById(R.id.ad_pager);
        // Up to three pages on each side stay built, so nearby pages keep their views while
        // swiping.
        viewPager.setOffscreenPageLimit(3);
        indicatorIcon = findViewById(R.id.indicator_icon);
    }

    private void setPagerAdapter(List<String> titles) {
        pagerAdapter = new AdPageAdapter(context, titles);
        viewPager.setAdapter(pagerAdapter);
        // Tabs are made from the adapter's page titles, so this must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setTitleStyle(List<String> titles) {
        // More than four titles make the tabs scroll; four or fewer share the width.
        tabLayout.setTabMode(titles.size() > 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);

        int textSecondColor;
        int textThirdColor;
        int bgColor;
        // The service ad position uses bundled colors; other positions look up the host's skin
        // colors by name.
        if (TextUtils.equals(adPos, AdManager.getServiceAdPos())) {
            textSecondColor = ContextCompat.getColor(context, R.color.text_second);
            textThirdColor = ContextCompat.getColor(context, R.color.text_third);
            bgColor = ContextCompat.getColor(context, R.color.white);
        } else {
            textSecondColor = AdManager.getModuleAdapter().getSkinColor(context, "skin_color_text_second");
            textThirdColor = AdManager.getModuleAdapter().getSkinColor(context, "skin_color_text_third");
            bgColor = AdManager.getModuleAdapter().getSkinColor(context, "skin_color_bg_white");
        }
        tabLayout.setBackgroundColor(bgColor);
        tabLayout.setTabTextColors(textSecondColor, textThirdColor);
    }

    public void moveIndicator(int pageIndex) {
        // Slides by whole segments, e.g. page 2 with 360-pixel segments moves to 720, then selects
        // the matching tab.
        indicatorIcon.animate().translationX(indicatorWidth * pageIndex).setDuration(200).start();
        TabLayout.Tab tab = tabLayout.getTabAt(pageIndex);
        if (tab != null) {
            tab.select();
        }
    }

    public void setPageListener(ViewPager.SimpleOnPageChangeListener listener) {
        // All page change listeners on the pager are removed first, so this one replaces them.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(listener);
    }

    public void updateAdData(String viewId, List<AdData> adData) {
        if (pagerAdapter != null) {
            // Only the page on screen is refreshed, whichever page the data was meant for.
            pagerAdapter.refreshPage(viewPager.getCurrentItem(), viewId, adData);
        }
    }

    public void bindTabs(List<String> titles) {
        if (titles == null || titles.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        setPagerAdapter(titles);
        setTitleStyle(titles);
        updateIndicator();
        // A single title hides the tab row, the indicator and its line, leaving one plain page.
        if (titles.size() == 1) {
            tabLayout.setVisibility(GONE);
            indicatorIcon.setVisibility(GONE);
            findViewById(R.id.indicator_line).setVisibility(GONE);
        } else {
            tabLayout.setVisibility(VISIBLE);
            indicatorIcon.setVisibility(VISIBLE);
            findViewById(R.id.indicator_line).setVisibility(VISIBLE);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdPos(String adPos) {
        this.adPos = adPos;
    }
}
