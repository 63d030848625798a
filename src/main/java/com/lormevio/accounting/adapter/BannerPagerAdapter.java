/*
 * Pages banner images for a ViewPager from a list of ad items the adapter owns. setItems replaces
 * the list and then tells the callback either that it is empty or how many items it holds. With
 * two or more items the count is Integer.MAX_VALUE and each position maps onto an item by its
 * remainder, so the pager can be scrolled round; each page is a new ImageView loaded by Picasso.
 */
package com.lormevio.accounting.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lormevio.accounting.net.data.HomeData;
import com.lormevio.accounting.utils.AmountFormatter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** The banners of the Mine tab and the main screen's ad header; with more than one it goes round without end (a very large count of pages). */
public class BannerPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final Callback callback;
    private final List<HomeData.AdItem> items = new ArrayList<>();

    public BannerPagerAdapter(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setItems(List<HomeData.AdItem> newItems) {
        items.clear();
        // A null list clears the banners, and onDataCleared follows.
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
        if (items.isEmpty()) {
            callback.onDataCleared();
        } else {
            callback.onDataUpdated(items.size());
        }
    }

    @Override
    public int getCount() {
        // One item gives a count of 1, so a single banner doesn't scroll; no items give 0.
        return items.size() > 1 ? Integer.MAX_VALUE : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Position 7 with 3 items shows item 1; with a single item the position is only ever 0.
        String url = items.get(position % items.size()).getImageUrl();
        // A null or empty url leaves the image blank instead of asking Picasso.
        if (url != null && !url.isEmpty()) {
            Picasso.with(activity).load(AmountFormatter.formatUrl(url)).into(image);
        }
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page after notifyDataSetChanged,
        // so new items show at positions already laid out.
        return POSITION_NONE;
    }

    public interface Callback {
        void onDataUpdated(int count);

        void onDataCleared();
    }
}
