/*
 * Builds two levels of tabs from data cached in the ServiceAdDataHelper singleton, driven by local
 * broadcasts. Requesting a load with an empty page id fetches the structure; its broadcast
 * rebuilds the parent tabs. Selecting a parent or sub page calls showPage, which asks the helper
 * for that page's ad data. parentIndex and subIndex keep the selection across rebuilds, and pageId
 * records the page last asked for.
 */
package com.lormevio.accounting.jz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.ServiceAdDataHelper;
import com.belnorex.yyad.adview.AdPagerView;
import com.lormevio.accounting.R;

import java.util.Collections;
import java.util.List;

/**
 * The service tab: the pages of the service ad position as {@link ServiceAdDataHelper} loads them, a tab per
 * parent page and, in an {@link AdPagerView}, a tab per sub page (the parent itself when it has none). Loading
 * the structure also fills the red-dot config that MainActivity reads.
 */
public class ServiceFragment extends BaseStateFragment {

    private final ServiceAdDataHelper helper = ServiceAdDataHelper.getInstance();
    private TabLayout parentTabs;
    private AdPagerView adPager;
    private int parentIndex;
    private int subIndex;
    /**
     * The page last asked for. Replies for any other page, such as late ones for a page the user
     * left, are dropped by the receiver.
     */
    private String pageId;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a page id signals a loaded structure; one with an id signals
            // that page's ad data.
            String loaded = intent.getStringExtra(ServiceAdDataHelper.PARAM_PAGE_ID);
            if (TextUtils.isEmpty(loaded)) {
                showStructure();
            } else if (loaded.equals(pageId)) {
                adPager.updateAdData(loaded, helper.getAdData(loaded));
            }
        }
    };

    private final TabLayout.OnTabSelectedListener parentListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            parentIndex = tab.getPosition();
            showSubPages();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service;
    }

    @Override
    protected void onViewInflated(View view, @Nullable Bundle savedInstanceState) {
        parentTabs = view.findViewById(R.id.service_parent_tabs);
        adPager = view.findViewById(R.id.service_pager);
        adPager.setAdPos(AdManager.getServiceAdPos());
        // A swipe or tab change in the pager moves the indicator, records the sub index and
        // requests that page.
        adPager.setPageListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adPager.moveIndicator(position);
                subIndex = position;
                showPage();
            }
        });
        // Registered before the first load request, so the reply can't be missed. It is
        // unregistered in onDestroyView, matching the view's lifetime.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(ServiceAdDataHelper.ACTION_LOAD_SERVICE_AD_EVENT));
        helper.loadServiceAdData("");
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private void showStructure() {
        List<String> titles = helper.mParentPageTitle;
        // Listeners are removed first because adding a tab with selection on would fire
        // onTabSelected in the middle of the rebuild; showSubPages is called once at the end
        // instead.
        parentTabs.clearOnTabSelectedListeners();
        parentTabs.removeAllTabs();
        // With one parent the row is hidden, but its tab is still built so parentIndex stays
        // valid.
        parentTabs.setVisibility(titles.size() > 1 ? View.VISIBLE : View.GONE);
        // With no structure, the pager gets no tabs and no page is requested.
        if (titles.isEmpty()) {
            adPager.bindTabs(null);
            return;
        }
        // Keeps the old selection valid if the structure shrank: index 3 with only 2 titles
        // becomes 1.
        parentIndex = Math.min(parentIndex, titles.size() - 1);
        for (int i = 0; i < titles.size(); i++) {
            parentTabs.addTab(parentTabs.newTab().setText(titles.get(i)), i == parentIndex);
        }
        parentTabs.addOnTabSelectedListener(parentListener);
        showSubPages();
    }

    private void showSubPages() {
        // Sub titles are looked up by the selected parent's page id. A parent without sub pages
        // gets one tab with its own title, e.g. ["A"] for parent "A".
        List<String> titles = helper.mSubPageTitle.get(helper.mParentPageId.get(parentIndex));
        adPager.bindTabs(titles != null ? titles : Collections.singletonList(helper.mParentPageTitle.get(parentIndex)));
        // A new parent always starts on its first sub page.
        subIndex = 0;
        showPage();
    }

    private void showPage() {
        // pageId is set before the request so the receiver accepts the matching reply.
        pageId = helper.getNearbyPage(parentIndex, subIndex).pageId;
        helper.loadServiceAdData(pageId);
    }
}
