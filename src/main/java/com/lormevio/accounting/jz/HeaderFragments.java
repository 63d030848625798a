/*
 * Two factories hand out the header fragments. PlainHeader adds nothing to BaseFragment. AdHeader
 * builds a ViewPager 60dp high whose BannerPagerAdapter takes its items from the hosting
 * MainActivity's home data. The pager turns visible when the adapter reports data and gone when it
 * reports the data cleared, and it reloads on each AdPagerRefreshEvent or HomeDataEvent on the app
 * bus.
 */
package com.lormevio.accounting.jz;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.accounting.adapter.BannerPagerAdapter;
import com.lormevio.accounting.d.AdPagerRefreshEvent;
import com.lormevio.accounting.event.HomeDataEvent;
import com.lormevio.accounting.net.data.HomeData;
import com.lormevio.accounting.utils.AmountFormatter;

import io.reactivex.functions.Consumer;

/**
 * The main screen's header fragment, held beside its pages: the plain one for VIP users who hide
 * ads shows nothing, the ad one a pager of the home data's ad items.
 */
public final class HeaderFragments {

    private HeaderFragments() {
    }

    public static Fragment createPlainHeader() {
        return new PlainHeader();
    }

    public static Fragment createAdHeader() {
        return new AdHeader();
    }

    public static class PlainHeader extends BaseFragment {
    }

    /** The ad items of {@link MainActivity#getHomeData()}, loaded again on {@link AdPagerRefreshEvent} and new home data. */
    public static class AdHeader extends BaseFragment {

        private BannerPagerAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final ViewPager pager = new ViewPager(getContext());
            // The height of 60dp is converted to pixels for the screen's density.
            pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AmountFormatter.dpToPx(getContext(), 60)));
            adapter = new BannerPagerAdapter(getActivity(), new BannerPagerAdapter.Callback() {
                @Override
                public void onDataUpdated(int count) {
                    pager.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDataCleared() {
                    pager.setVisibility(View.GONE);
                }
            });
            pager.setAdapter(adapter);
            loadAds();
            // The subscription goes through addDisposable, so BaseFragment clears it in
            // onDestroyView and it ends with this pager rather than outliving it.
            addDisposable(JZApp.getAppStatus().toObservable().subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) {
                    if (o instanceof AdPagerRefreshEvent || o instanceof HomeDataEvent) {
                        loadAds();
                    }
                }
            }));
            return pager;
        }

        private void loadAds() {
            // The cast requires the host to be MainActivity; until home data is there, setItems
            // gets null.
            HomeData home = ((MainActivity) getActivity()).getHomeData();
            adapter.setItems(home == null ? null : home.getAdItems());
        }
    }
}
